/*
 * Builds a day-by-day events list for one station and keeps it in step with a child week strip and
 * a row of tag chips. onCreate loads the station from Realm using the id passed in the arguments,
 * and every later view step reads that station. onViewCreated sets up the adapter and starts
 * loadEvents, whose answer reaches showEvents on the main thread; showEvents builds the day
 * sections and then the tag chips. Taps on rows, bells and checkmarks come back from the adapter
 * through its listener interfaces, and opening details or the reminder dialog is handed to the
 * host activity.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.adapters.events.EventSection;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.adapters.events.EventsAdapter;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The station's events calendar: a week strip, a row of tags to filter by and the occurrences of
 * the next {@link WeekFragment#DAYS} days, one section per day. A row opens the event, its bell
 * sets or clears a reminder and its checkmark follows or unfollows the show.
 */
public class EventsFragment extends Fragment implements EventsAdapter.OnEventClickListener, EventsAdapter.FilterListener {
    /**
     * Bundle key under which newInstance stores the station id that onCreate reads back.
     */
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    private UsersMetadata station;
    /**
     * Set only when the host implements the interface; the click callbacks call it without a
     * check, so the host must implement it.
     */
    private EventsFragmentInteractionListener listener;
    private EventsAdapter adapter;
    private RecyclerView list;
    private LinearLayout tags;
    private TextView empty;
    private ProgressBar progress;
    /**
     * The running events request, kept so onDestroyView can cancel it before its callbacks reach
     * views that are gone.
     */
    private Disposable disposable;

    public EventsFragment() {
    }

    public static EventsFragment newInstance(String stationId) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EventsFragmentInteractionListener) {
            listener = (EventsFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment must be made through
        // newInstance.
        station = RealmManager.realmManager().getStationById(requireArguments().getString(ARG_STATION));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.events_list);
        tags = view.findViewById(R.id.events_tags);
        empty = view.findViewById(R.id.events_empty);
        progress = view.findViewById(R.id.events_progress);

        adapter = new EventsAdapter(requireContext(), null);
        adapter.setName(station.getAttributes().getStationSchool());
        adapter.setEventClickListener(this);
        adapter.setFilterListener(this);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);

        // After recreation the child fragment manager restores the week strip itself, so it is
        // added only the first time; replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.events_week_container, WeekFragment.newInstance()).commit();
        }
        // Runs on every view creation, so the list and the chips are rebuilt each time the view
        // comes back.
        loadEvents();
    }

    private void loadEvents() {
        progress.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its answer is delivered on the main thread,
        // because both callbacks change views.
        disposable = ApiManager.getEvents(requireContext(), station.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEvents, error -> {
                    // A failed request shows the empty text and no sections.
                    progress.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Expands each event's repeat rule over the shown days and puts the occurrences, in time order,
     * under their day.
     */
    private void showEvents(Response<ApiResponseEventsList> response) {
        progress.setVisibility(View.GONE);
        // A failed response, or one without a body, is treated as no events, so every day is
        // skipped and the empty text shows.
        List<Event> events = response.isSuccessful() && response.body() != null ? response.body().getEvents() : new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        List<EventSection> sections = new ArrayList<>();
        // Case-insensitive set: tags that differ only in case give one chip, and the chips come
        // out in alphabetical order ignoring case.
        TreeSet<String> allTags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        GregorianCalendar day = WeekFragment.startOfDay(System.currentTimeMillis());
        for (int i = 0; i < WeekFragment.DAYS; i++) {
            // The next day's start is a clone moved by one calendar day; day itself is never
            // changed afterwards, because it is stored in the section and in the adapter's date
            // map.
            GregorianCalendar next = (GregorianCalendar) day.clone();
            next.add(GregorianCalendar.DAY_OF_MONTH, 1);
            List<EventWrapper> occurrences = new ArrayList<>();
            for (Event event : events) {
                // Each event contributes its occurrences between this day's start and the next
                // day's start, so a repeating event can appear under several days.
                occurrences.addAll(EventWrapper.occurrences(event, day.getTimeInMillis(), next.getTimeInMillis()));
            }
            // Days without occurrences get no section and no map entry; for example, if only two
            // of the shown days have events, the list has two sections, and picking any other day
            // shows the toast in onDateSelected.
            if (!occurrences.isEmpty()) {
                occurrences.sort(Comparator.comparingLong(w -> w.getEventDate().getTimeInMillis()));
                for (EventWrapper wrapper : occurrences) {
                    // Tags are gathered only from events that occur in the shown days; an event
                    // with null tags adds none.
                    if (wrapper.getEvent().getAttributes().getTags() != null) {
                        allTags.addAll(wrapper.getEvent().getAttributes().getTags());
                    }
                }
                EventSection section = new EventSection(day, dayFormat.format(day.getTime()), occurrences);
                sections.add(section);
                adapter.addDateToSectionMap(day, section);
            }
            // Moves on by reference, leaving the calendar just stored untouched.
            day = next;
        }
        adapter.setEventSections(sections);
        empty.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
        showTags(allTags);
    }

    /**
     * One button for every tag of the shown events, plus "All", which clears the filter.
     */
    private void showTags(TreeSet<String> allTags) {
        // Clears chips left by an earlier call, since showEvents runs again whenever the view is
        // recreated.
        tags.removeAllViews();
        List<String> names = new ArrayList<>();
        // null marks the All chip, kept first, and it is what the filter gets when that chip is
        // tapped.
        names.add(null);
        names.addAll(allTags);
        for (String name : names) {
            TextView chip = (TextView) LayoutInflater.from(requireContext()).inflate(R.layout.item_events_tag, tags, false);
            chip.setText(name == null ? getString(R.string.events_filter_all) : name);
            // A tap marks only the tapped chip as selected, comparing each child view with v, and
            // then filters the adapter by this chip's name.
            chip.setOnClickListener(v -> {
                for (int i = 0; i < tags.getChildCount(); i++) {
                    WeekFragment.select(tags.getChildAt(i), tags.getChildAt(i) == v);
                }
                adapter.getFilter().filter(name);
            });
            // The All chip starts selected, matching the unfiltered list.
            WeekFragment.select(chip, name == null);
            tags.addView(chip);
        }
    }

    /**
     * Scrolls the list to the day picked in the week strip.
     */
    public void onDateSelected(GregorianCalendar date, int index) {
        EventSection section = adapter.getSectionForDate(date);
        // The section must also be among the adapter's current, possibly filtered, items; a day
        // whose section the tag filter hid gives -1 and the same toast as a day with no events.
        int sectionIndex = section == null ? -1 : adapter.getCurrentItems().indexOf(section);
        if (sectionIndex < 0) {
            Toast.makeText(requireContext(), R.string.events_none_on_day, Toast.LENGTH_SHORT).show();
            return;
        }
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(adapter.getSectionIndex(sectionIndex), 0);
    }

    @Override
    public void onListFiltered() {
        // Called by the adapter after filtering; the empty text shows when the chosen tag leaves
        // nothing.
        empty.setVisibility(adapter.getCurrentItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEventClick(EventWrapper wrapper) {
        listener.showEventDetails(wrapper, station);
    }

    @Override
    public void onReminderBellClicked(EventWrapper wrapper, ImageView reminderImageView) {
        listener.showReminderDialog(wrapper, station, reminderImageView);
    }

    @Override
    public boolean onFollowClicked(EventWrapper wrapper) {
        // A new EventFollowing keyed by the event id is handed to RealmManager, and its boolean
        // result goes back to the adapter.
        return RealmManager.realmManager().toggleEventFollowing(requireContext(), new EventFollowing(wrapper.getEvent()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards the case where no request was ever started.
        if (disposable != null) disposable.dispose();
    }

    /**
     * The host activity implements this; the reminder dialog also receives the bell view.
     */
    public interface EventsFragmentInteractionListener {
        void showEventDetails(EventWrapper wrapper, UsersMetadata station);

        void showReminderDialog(EventWrapper wrapper, UsersMetadata station, ImageView reminderImageView);
    }
}
