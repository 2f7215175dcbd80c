/*
 * Shows one event occurrence on a page that is rebuilt from its arguments alone. getInstance packs
 * the event as JSON, the occurrence time as milliseconds and, when given, the station id into the
 * arguments. onCreate rebuilds the EventWrapper from them and looks the station up again through
 * RealmManager. onViewCreated then fills the layout's text views from the event's attributes and
 * wires the reminder button to the host's listener, passing the rebuilt wrapper and station.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Attribute;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * One occurrence of an event: its title, day and time, length, station, tags and description,
 * with a button that opens the reminder dialog.
 */
public class EventDetailFragment extends Fragment {
    /**
     * Argument keys shared by getInstance and onCreate.
     */
    private static final String ARG_EVENT = "com.calteto.radiofx_kernel.ARG_EVENT";
    private static final String ARG_DATE = "com.calteto.radiofx_kernel.ARG_DATE";
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    /**
     * Rebuilt in onCreate from the arguments; this is a new wrapper, not the one given to
     * getInstance.
     */
    private EventWrapper wrapper;
    private UsersMetadata station;
    private OnFragmentInteractionListener listener;

    public EventDetailFragment() {
    }

    /**
     * The event travels as JSON, so the page can be rebuilt from its arguments.
     */
    public static EventDetailFragment getInstance(EventWrapper wrapper, UsersMetadata station) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT, new Gson().toJson(wrapper.getEvent()));
        args.putLong(ARG_DATE, wrapper.getEventDate().getTimeInMillis());
        // With a null station the key is left out, and onCreate leaves station null.
        if (station != null) {
            args.putString(ARG_STATION, station.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // The calendar takes the device's default time zone; setting the milliseconds keeps the
        // same instant, so only the displayed fields depend on the current zone.
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(args.getLong(ARG_DATE));
        // The JSON is read back into the same Event class it was written from, so the event's
        // fields come back as getInstance wrote them.
        wrapper = new EventWrapper(new Gson().fromJson(args.getString(ARG_EVENT), Event.class), date);
        if (args.containsKey(ARG_STATION)) {
            // The station is found again by its id rather than carried in the bundle, so it
            // reflects what RealmManager holds now.
            station = RealmManager.realmManager().getStationById(args.getString(ARG_STATION));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // wrapper was set in onCreate, which runs before onViewCreated. The time below uses a
        // 12-hour clock with an AM/PM marker, e.g. "Tuesday, March 5, 07:30 PM".
        Attribute attributes = wrapper.getEvent().getAttributes();
        ((TextView) view.findViewById(R.id.event_detail_title)).setText(attributes.getTitle());
        ((TextView) view.findViewById(R.id.event_detail_time)).setText(
                new SimpleDateFormat("EEEE, MMMM d, hh:mm aa", Locale.getDefault()).format(wrapper.getEventDate().getTime()));
        ((TextView) view.findViewById(R.id.event_detail_duration)).setText(
                getString(R.string.event_duration_minutes, String.valueOf(attributes.getDuration())));
        // Without a station the station view keeps whatever text the layout gives it.
        if (station != null) {
            ((TextView) view.findViewById(R.id.event_detail_station)).setText(station.getAttributes().getStationName());
        }
        // Tags are joined with ", ", e.g. ["jazz", "live"] gives "jazz, live"; null tags leave the
        // view as laid out.
        if (attributes.getTags() != null) {
            ((TextView) view.findViewById(R.id.event_detail_tags)).setText(TextUtils.join(", ", attributes.getTags()));
        }
        ((TextView) view.findViewById(R.id.event_detail_description)).setText(attributes.getDescription());
        // onAttach sets the listener only when the host implements the interface, so this button
        // needs such a host.
        view.findViewById(R.id.event_detail_reminder).setOnClickListener(v -> listener.showReminderDialog(wrapper, station));
    }

    /**
     * Host contract: the dialog gets the rebuilt wrapper and the station, which may be null.
     */
    public interface OnFragmentInteractionListener {
        void showReminderDialog(EventWrapper wrapper, UsersMetadata station);
    }
}
