/*
 * Lists the shows the user follows, each dated at its next occurrence from now. showFollowings
 * rebuilds the list from Realm once when the view is created and again after each follow toggle,
 * so an unfollowed show drops out at once. Row taps and bell taps go to the host together with the
 * station found through the event owner's email.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.adapters.events.ShowsFollowingAdapter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.inject.Inject;

/**
 * The shows the user follows, each at its next occurrence (or its start, once it no longer
 * repeats). A row opens the show, its bell sets a reminder and its checkmark unfollows it.
 */
public class ShowsFollowingFragment extends Fragment implements ShowsFollowingAdapter.OnEventClickListener {
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * Set only when the host implements the interface; the callbacks call it without a check.
     */
    private FollowingEventsFragmentInteractionListener listener;
    private ShowsFollowingAdapter adapter;
    private View empty;

    public ShowsFollowingFragment() {
    }

    public static ShowsFollowingFragment newInstance() {
        return new ShowsFollowingFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FollowingEventsFragmentInteractionListener) {
            listener = (FollowingEventsFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before any view exists.
        DaggerCore.getComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        empty = view.findViewById(R.id.shows_following_empty);
        RecyclerView list = view.findViewById(R.id.shows_following_list);
        adapter = new ShowsFollowingAdapter(requireContext());
        adapter.setEventClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        showFollowings();
    }

    private void showFollowings() {
        List<EventWrapper> wrappers = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (EventFollowing following : RealmManager.realmManager().getAllEventFollowings()) {
            Event event = following.getEvent();
            // Asks for the first occurrence after now under the event's repeat rule; a negative
            // result means no occurrence is left.
            long next = EventWrapper.nextStart(event.getAttributes().getStart(), event.getAttributes().getRrule(), now);
            GregorianCalendar date = new GregorianCalendar();
            // With no occurrence left, asking with no rule from Long.MIN_VALUE yields the start
            // itself, so the row shows when the show first ran.
            date.setTimeInMillis(next >= 0 ? next : EventWrapper.nextStart(event.getAttributes().getStart(), null, Long.MIN_VALUE));
            wrappers.add(new EventWrapper(event, date));
        }
        // The adapter is emptied before the fresh list is set, so rows of unfollowed shows do not
        // remain.
        adapter.clearEventWrappers();
        adapter.setEventWrappers(wrappers);
        empty.setVisibility(wrappers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private UsersMetadata stationOf(EventWrapper wrapper) {
        // The event's owner is matched against the stored stations' emails to find the station
        // passed on to the host.
        return RealmManager.realmManager().getStationByEmail(wrapper.getEvent().getOwner());
    }

    @Override
    public void onEventClick(EventWrapper eventWrapper) {
        listener.showEventDetails(eventWrapper, stationOf(eventWrapper));
    }

    @Override
    public void onReminderBellClicked(EventWrapper eventWrapper) {
        listener.showReminderDialog(eventWrapper, stationOf(eventWrapper));
    }

    /**
     * Unfollows the show (locally and on the backend) and drops it from the list.
     */
    @Override
    public boolean onFollowClicked(EventWrapper eventWrapper) {
        // The new EventFollowing is keyed by the event id, the same key as the stored following it
        // toggles.
        boolean following = RealmManager.realmManager().toggleEventFollowing(requireContext(), new EventFollowing(eventWrapper.getEvent()));
        // Rereads Realm so the list matches what was stored after the toggle.
        showFollowings();
        return following;
    }

    /**
     * Implemented by the host activity; unlike the events page, the reminder dialog here gets no
     * bell view.
     */
    public interface FollowingEventsFragmentInteractionListener {
        void showEventDetails(EventWrapper wrapper, UsersMetadata station);

        void showReminderDialog(EventWrapper wrapper, UsersMetadata station);
    }
}
