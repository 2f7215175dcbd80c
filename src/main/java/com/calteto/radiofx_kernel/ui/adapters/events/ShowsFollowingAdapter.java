/*
 * Shows a RecyclerView list of event rows, each with the owning station's logo and name, the event
 * title, a follow checkmark and a reminder bell. setEventWrappers merges new items into the held
 * list, drops duplicates and refreshes the view. For each row, onBindViewHolder then looks up the
 * station and any saved reminder through RealmManager. Each view holder keeps the EventWrapper it
 * last bound and forwards clicks on the row, the bell and the checkmark to the
 * OnEventClickListener. Set the listener before any holder is created, because each holder keeps
 * the listener it received when it was built.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.LayoutEventFollowingListItemBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Attribute;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShowsFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShowsFollowingAdapter";

    /**
     * Used both to inflate rows and to resolve drawables by name during binding.
     */
    private Context context;
    private Map<Integer, UsersMetadata> eventStationMap;
    /**
     * After each setEventWrappers call this list holds no duplicates, and indexes in it are the
     * adapter positions.
     */
    private List<EventWrapper> eventList;
    /**
     * Handed to each holder in onCreateViewHolder, so a later change reaches only holders created
     * after it.
     */
    private ShowsFollowingAdapter.OnEventClickListener clickListener;


    public ShowsFollowingAdapter(Context context) {
        this.context = context;
        eventList = new ArrayList<>();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        LayoutEventFollowingListItemBinding  binding = LayoutEventFollowingListItemBinding.inflate(LayoutInflater.from(context), parent,false);
        return new ShowsFollowingAdapter.EventFollowingViewHolder(binding, clickListener);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EventWrapper eventWrapper = eventList.get(position);
        Event event = eventWrapper.getEvent();

        ShowsFollowingAdapter.EventFollowingViewHolder eventFollowingViewHolder = (EventFollowingViewHolder) holder;
        // The wrapper is replaced on every bind, so clicks on a recycled row report the item it
        // shows now, not the one it showed before.
        eventFollowingViewHolder.setEventWrapper(eventWrapper);

        // The station is looked up by the event owner's email. If no station matches, the row
        // shows only the event title, with no station logo or name, and the method returns here.
        UsersMetadata stationData = RealmManager.realmManager().getStationByEmail(event.getOwner());
        // Clearing the pending or shown image is needed because a recycled row may still hold the
        // previous station's logo.
        if (stationData == null) {
            Glide.with(context).clear(eventFollowingViewHolder.binding.stationLogoIv);
            eventFollowingViewHolder.binding.eventStation.setText(null);
            eventFollowingViewHolder.binding.eventName.setText(event.getAttributes().getTitle());
            eventFollowingViewHolder.binding.followIv.setImageResource(R.drawable.checkmark_selected);
            eventFollowingViewHolder.binding.reminder.setImageResource(R.drawable.bell_passive);
            return;
        }

        // Station ids matched by the cases below load a logo bundled with the app. Most cases
        // resolve the drawable by name through getIdentifier, which yields 0 when the package has
        // no drawable of that name, and a few use a fixed R.drawable. Ids listed together share
        // one case and get the same drawable. Any other id falls to the default, which loads the
        // station's own logo from its attributes.
        switch (stationData.getId()) {
            case "Hawaii’s News & Sports":
                Glide.with(context)
                        .load(context.getResources().getIdentifier("the_new", "drawable", context.getPackageName()))
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "TDUCK":
                int myTduckLogo = eventFollowingViewHolder.itemView.getContext().getResources().getIdentifier("tduck_logo", "drawable", eventFollowingViewHolder.itemView.getContext().getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(myTduckLogo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "TAVN Free-Form":
                int myTavnLogo = context.getResources().getIdentifier("tavn_free_form", "drawable", context.getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(myTavnLogo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);

                break;
            case "106.1 The Buck HD-2":
                int myBuckLogo = context.getResources().getIdentifier("buckhd_logo", "drawable", context.getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(myBuckLogo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Opry 100 Radio":
                Glide.with(context)
                        .load(context.getResources().getIdentifier("opry_logo", "drawable", context.getPackageName()))
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Southern Compass Radio":
                int mySouthrnLogo = context.getResources().getIdentifier("southern", "drawable", context.getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(mySouthrnLogo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Hot Classic":
                int myHotLogo = context.getResources().getIdentifier("hot_classic", "drawable", context.getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(myHotLogo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Legends of Country Radio":
                Glide.with(context)
                        .load(context.getResources().getIdentifier("legends_of_country", "drawable", context.getPackageName()))
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Route 650":
                Glide.with(context).load(context.getResources().getIdentifier("route", "drawable", context.getPackageName()))
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "Hometown 1":
            case "Hometown 2":
            case "Hometown 3":
                int resId = eventFollowingViewHolder.itemView.getContext().getResources().getIdentifier("small_logo", "drawable", eventFollowingViewHolder.itemView.getContext().getPackageName());

                Glide.with(eventFollowingViewHolder.binding.stationLogoIv)
                        .load(resId)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "HOT ROCK":
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(R.drawable.rock)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "HOT CLUB":
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(R.drawable.club)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "HOT EASY":
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(R.drawable.easy)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "HOT TREFFERS":
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(R.drawable.funk)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "HOT GOLD":
                int resIdx = eventFollowingViewHolder.itemView.getContext().getResources()
                        .getIdentifier("gold", "drawable", eventFollowingViewHolder.itemView.getContext().getPackageName());
                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(resIdx).into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            case "KHKA Honolulu, HI":

                Glide.with(eventFollowingViewHolder.itemView.getContext()).load(R.drawable.cbs_logo)
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;
            default:
                // The transformations run in order: the image is first fitted inside the target
                // view, and then its corners are rounded with a 45 pixel radius, so the rounding
                // applies to the fitted bitmap.
                Glide.with(context).load(stationData.getAttributes().getStationLogo())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new FitCenter(), new RoundedCorners(45))))
                        .into(eventFollowingViewHolder.binding.stationLogoIv);
                break;

        }


        // The station line comes from the station's attributes, not from the event.
        eventFollowingViewHolder.binding.eventStation.setText(stationData.getAttributes().getStationSchool());

        eventFollowingViewHolder.binding.eventName.setText(event.getAttributes().getTitle());
        // Debug output of the event's fields, written on every bind, so scrolling back and forth
        // logs the same event again.
        Log.d(TAG, "----------- EVENT START ----------------");
        Log.d(TAG, "EventWrapper: " + eventWrapper.getEventDate());
        Log.d(TAG, "Event: " + event.getId() + " - " + event.getType());
        Attribute eventAttributes = event.getAttributes();
        Log.d(TAG, "EventAttributes: " + eventAttributes.getTitle() + " - " + eventAttributes.getDescription() + " - " + eventAttributes.getRrule() + " - " + eventAttributes.getDuration());
        Log.d(TAG, "----------- EVENT END ------------------");

        // The reminder is keyed by the event id as a string. Null means no reminder is saved, so
        // the bell stays passive.
        EventReminder eventReminder = RealmManager.realmManager().getEventReminder(String.valueOf(event.getId()));
        if (eventReminder != null) {
            boolean isActiveReminder;
            // A repeating reminder counts as active for this occurrence when its stored time lies
            // before the occurrence date. For example, a stored time one hour before the
            // occurrence gives bell_active, and one hour after it gives bell_passive.
            // Calendar.before returns false when its argument is not a Calendar.
            if (eventReminder.isRepeating()) {
                GregorianCalendar reminderDate = new GregorianCalendar();
                reminderDate.setTimeInMillis(eventReminder.getTime());
                isActiveReminder = reminderDate.before(eventWrapper.getEventDate());
            } else {
                // A one-time reminder is active only for the occurrence whose date equals its
                // actual time. GregorianCalendar.equals compares the instant and the calendar
                // settings, so two dates one millisecond apart leave the bell passive.
                GregorianCalendar reminderDate = new GregorianCalendar();
                reminderDate.setTimeInMillis(eventReminder.getActualTime());
                isActiveReminder = reminderDate.equals(eventWrapper.getEventDate());
            }

            eventFollowingViewHolder.binding.reminder.setImageResource(isActiveReminder ? R.drawable.bell_active : R.drawable.bell_passive);
            // Every bound row resets the checkmark to the selected image, which also replaces a
            // white checkmark that onFollowClicked left on a recycled row.
            eventFollowingViewHolder.binding.followIv.setImageResource(R.drawable.checkmark_selected);

        } else {
            eventFollowingViewHolder.binding.followIv.setImageResource(R.drawable.checkmark_selected);
            eventFollowingViewHolder.binding.reminder.setImageResource(R.drawable.bell_passive);

        }
    }

    @Override
    public int getItemCount() {
        return eventList == null ? 0 : eventList.size();
    }

    /**
     * Appends rather than replaces. The new items go after those already held, and a LinkedHashSet
     * then drops duplicates as judged by EventWrapper's equals and hashCode while keeping each
     * item's first position. For example, holding A, B and adding B, C gives A, B, C. A new list
     * object replaces the old one before the full refresh.
     */
    public void setEventWrappers(List<EventWrapper> events) {
        eventList.addAll(events);
        Set<EventWrapper> set = new LinkedHashSet<>(eventList);
        eventList = new ArrayList<>(set);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the adapter, so the view changes only at the next notify,
     * such as the one in setEventWrappers. Call this before setEventWrappers to replace the
     * content instead of merging into it.
     */
    public void clearEventWrappers() {
        eventList.clear();
    }

    public void setEventClickListener(OnEventClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Binds one row. Its three click listeners are attached once, at creation, and read the
     * current eventWrapper when they fire, so each bind only has to update that field.
     */
    static class EventFollowingViewHolder extends RecyclerView.ViewHolder {

        private final LayoutEventFollowingListItemBinding binding;
        private final OnEventClickListener clickListener;
        private EventWrapper eventWrapper;

        EventFollowingViewHolder(@NonNull LayoutEventFollowingListItemBinding binding, OnEventClickListener clickListener) {
            super(binding.getRoot());
            this.binding = binding;
            this.clickListener = clickListener;

            binding.rootView.setOnClickListener(v -> onRootViewClicked());
            binding.reminder.setOnClickListener(v -> onReminderBellClicked());
            binding.followIv.setOnClickListener(v -> onFollowClicked());
        }

        void setEventWrapper(EventWrapper eventWrapper) {
            this.eventWrapper = eventWrapper;
        }

        public void onRootViewClicked() {
            clickListener.onEventClick(eventWrapper);
        }

        public void onReminderBellClicked() {
            clickListener.onReminderBellClicked(eventWrapper);
        }

        public void onFollowClicked() {
            // The listener's return value picks the icon: true shows the selected checkmark and
            // false shows the white one.
            binding.followIv.setImageResource(clickListener.onFollowClicked(eventWrapper) ? R.drawable.checkmark_selected : R.drawable.checkmark_white);
        }
    }

    /**
     * Receives row actions along with the EventWrapper bound to the clicked row. onFollowClicked
     * must return the follow state to show after the click.
     */
    public interface OnEventClickListener{
        void onEventClick(EventWrapper eventWrapper);
        void onReminderBellClicked(EventWrapper eventWrapper);
        boolean onFollowClicked(EventWrapper eventWrapper);
    }
}
