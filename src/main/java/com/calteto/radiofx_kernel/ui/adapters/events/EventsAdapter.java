/*
 * Sticky-header event list grouped into sections (one header per section, no footers) that can be
 * filtered by text. setEventSections or addEventsSections feed a full section list that is shared
 * with EventsFilter. The filter result comes back through setFilteredItems, which refreshes the
 * shown sections and notifies the FilterListener. Each item bind combines the event data with
 * locally stored records: the station logo and subtitle, the reminder state and the follow state.
 * Click callbacks are routed to an OnEventClickListener. A separate date-to-section map lets
 * callers find a day's section, and it can be swapped for a filtered map.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.LayoutEventListItemBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Attribute;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class EventsAdapter extends SectioningAdapter implements Filterable {
    private static final String TAG = EventsAdapter.class.getSimpleName();

    private Context context;
    /**
     * Sections currently displayed; either the full list or the last filter result.
     */
    private List<EventSection> sections;
    /**
     * Complete unfiltered list. The same object is handed to the filter at construction, so both
     * see in-place changes.
     */
    private List<EventSection> originalSections;
    private EventsFilter filter;
    private OnEventClickListener clickListener;
    private FilterListener filterListener;
    /**
     * Map used for lookups. It starts as the same object as originalDateToSectionMap until
     * updateSectionMap replaces it.
     */
    private HashMap<GregorianCalendar, EventSection> dateToSectionMap;
    private HashMap<GregorianCalendar, EventSection> originalDateToSectionMap;
    /**
     * Subtitle shown on every row when tag is null.
     */
    private String stationN = "";
    /**
     * Non-null tag switches rows to per-station logo and subtitle lookup; it is also passed to the
     * filter.
     */
    private String tag;

    public EventsAdapter(Context context, String tag) {
        this.originalSections = new ArrayList<>();
        this.sections = new ArrayList<>();
        this.context = context;
        this.filter = new EventsFilter(this, originalSections, tag);
        this.tag = tag;
        originalDateToSectionMap = new HashMap<>();
        // Aliasing means entries added through addDateToSectionMap are visible to
        // getSectionForDate until a different map is installed.
        dateToSectionMap = originalDateToSectionMap;
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).getEventsSize();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {

        // The click listener is captured when the holder is created, so setEventClickListener must
        // be called before rows are first created. Holders made earlier keep the old value, which
        // may be null.
        LayoutEventListItemBinding binding = LayoutEventListItemBinding.inflate(LayoutInflater.from(context), parent, false);

        return new EventViewHolder(binding, clickListener);
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_event_list_separator, parent, false);
        return new EventsAdapter.HeaderViewHolder(headerView);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ghost_view, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        // Section entries are assumed to be EventWrapper instances; any other type fails with
        // ClassCastException here.
        EventWrapper wrapper = (EventWrapper) sections.get(sectionIndex).getEvents().get(itemIndex);
        Event event = wrapper.getEvent();
        EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
        eventViewHolder.setEventWrapper(wrapper);

        // A new formatter is built on each bind, giving a 12-hour time with AM/PM marker. For
        // example, 14:05 in an English locale shows as "02:05 PM".
        eventViewHolder.binding.time.setText(
                new SimpleDateFormat("hh:mm aa", Locale.getDefault())
                        .format(wrapper.getEventDate().getTime())
        );
        eventViewHolder.binding.eventName.setText(event.getAttributes().getTitle());
        // Tags are joined with single spaces, for example ["rock", "live"] becomes "rock live". A
        // matching station later overwrites this text.
        eventViewHolder.binding.eventCategories.setText(Utils.join(" ", event.getAttributes().getTags()));

        Attribute attributes = event.getAttributes();

        eventViewHolder.binding.eventCategories.setText(Utils.join(" ", event.getAttributes().getTags()));
        // With a tag, the logo and subtitle come from the locally stored station. If no station is
        // found, the tags text stays and the logo stays cleared at its layout visibility. Without a
        // tag, the subtitle is the name set through setName.
        Glide.with(eventViewHolder.itemView.getContext()).clear(eventViewHolder.binding.stationImageview);
        eventViewHolder.binding.stationImageview.setVisibility(eventViewHolder.defaultLogoVisibility);
        if (tag != null) {
            // The station is found in local storage by the event's owner.
            UsersMetadata stationById = RealmManager.realmManager().getStationById(attributes.getOwner());
            if (stationById != null) {
                // A known station id selects a bundled drawable. Some are referenced by name
                // through getIdentifier, which returns 0 when no resource of that name exists.
                switch (stationById.getId()) {
                    case "HOT TREFFERS":
                        Glide.with(eventViewHolder.itemView.getContext()).load(R.drawable.funk).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "HOT CLUB":
                        Glide.with(eventViewHolder.itemView.getContext()).load(R.drawable.club).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "HOT EASY":
                        Glide.with(eventViewHolder.itemView.getContext()).load(R.drawable.easy).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "HOT ROCK":
                        Glide.with(eventViewHolder.itemView.getContext()).load(R.drawable.rock).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "KHKA Honolulu, HI":
                        Glide.with(eventViewHolder.itemView.getContext()).load(R.drawable.cbs_logo).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Hawaii’s News & Sports":
                        int drawableNews = eventViewHolder.itemView.getContext().getResources().getIdentifier("the_new",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableNews).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "TDUCK":
                        int drawable = eventViewHolder.itemView.getContext().getResources().getIdentifier("tduck_logo",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawable).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Hot Classic":
                        int drawable2 = context.getResources().getIdentifier("hot_classic",
                                "drawable", context.getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawable2).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "106.1 The Buck HD-2":
                        int drawableBuckLogo = context.getResources().getIdentifier("buckhd_logo",
                                "drawable", context.getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableBuckLogo).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "HOT GOLD":
                        int drawableGold = eventViewHolder.itemView.getContext().getResources().getIdentifier("gold",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableGold).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Hometown 1":
                    case "Hometown 2":
                    case "Hometown 3":
                        int drawableOption = eventViewHolder.itemView.getContext().getResources().getIdentifier("small_logo",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.binding.stationImageview).load(drawableOption).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Opry 100 Radio":
                        int drawableRadio = eventViewHolder.itemView.getContext().getResources().getIdentifier("opry_logo",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableRadio).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Route 650":
                        int drawableRoute = eventViewHolder.itemView.getContext().getResources().getIdentifier("route",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableRoute).into(eventViewHolder.binding.stationImageview);
                        break;
                    case "Legends of Country Radio":
                        int drawableRadioLegends = eventViewHolder.itemView.getContext().getResources().getIdentifier("legends_of_country",
                                "drawable", eventViewHolder.itemView.getContext().getPackageName());
                        Glide.with(eventViewHolder.itemView.getContext()).load(drawableRadioLegends).into(eventViewHolder.binding.stationImageview);
                        break;
                    default:
                        // Any other station loads its remote logo URL, fit-centered, using the
                        // application context rather than the view's context.
                        Glide.with(context.getApplicationContext()).load(stationById.getAttributes().getStationLogo()).apply(RequestOptions.fitCenterTransform()).into(eventViewHolder.binding.stationImageview);
                }
                // The station's school text replaces the tags as the subtitle, and the logo is
                // forced visible.
                eventViewHolder.binding.eventCategories.setText(stationById.getAttributes().getStationSchool());
                eventViewHolder.binding.stationImageview.setVisibility(View.VISIBLE);
            }
        } else {
            eventViewHolder.binding.eventCategories.setText(stationN);
        }

        // Reminders are stored under the event id as a string.
        EventReminder eventReminder = RealmManager.realmManager().getEventReminder(String.valueOf(event.getId()));
        boolean isReminderSet = false;
        if (eventReminder != null) {
            // For a repeating reminder, the bell is active only when the stored time is strictly
            // before this occurrence. For example, stored Monday 9:00 and occurrence Tuesday 9:00
            // is active; an occurrence at exactly Monday 9:00 is passive.
            if (eventReminder.isRepeating()){
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(eventReminder.getTime());
                isReminderSet = calendar.before(wrapper.getEventDate());
            } else {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(eventReminder.getActualTime());
                isReminderSet = calendar.equals(wrapper.getEventDate());
            }
        }

        eventViewHolder.binding.reminder.setImageResource(isReminderSet ? R.drawable.bell_active :R.drawable.bell_passive);

        // Follow state is simply whether a stored EventFollowing record exists for this event id.
        EventFollowing eventFollowing = RealmManager.realmManager().getEventFollowing(wrapper.getEvent().getId());
        boolean isEventFollowing = eventFollowing != null;
        eventViewHolder.binding.followIv.setImageResource(isEventFollowing ? R.drawable.checkmark_selected : R.drawable.checkmark_white);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

        holder.sectionName.setText(sections.get(sectionIndex).getSectionName());
    }

    /**
     * Replaces both lists and refreshes the filter's source. The displayed list is set directly to
     * the full input, without applying any current query.
     */
    public void setEventSections(List<EventSection> sections) {
        originalSections.clear();
        originalSections.addAll(sections);
        filter.updateOriginalList(originalSections);

        this.sections.clear();
        this.sections.addAll(sections);

        notifyAllSectionsDataSetChanged();
    }

    /**
     * Appends to the full list only. The displayed sections change only once the filter publishes
     * its result through setFilteredItems.
     */
    public void addEventsSections(List<EventSection> sections, @Nullable String query) {
        originalSections.addAll(sections);
        filter.updateOriginalList(originalSections);

        getFilter().filter(query);
    }

    public void setEventClickListener(OnEventClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Adds to the original map even when a filtered map is installed. A second section for an
     * equal date throws. The check is get() != null, so a key already mapped to null can be
     * replaced.
     */
    public void addDateToSectionMap(GregorianCalendar date, EventSection section) {
        // GregorianCalendar keys use equals and hashCode, which include the time value and
        // calendar settings. Mutating a key after insertion makes it unreachable.
        if (originalDateToSectionMap.get(date) != null)
            throw new IllegalStateException("Event Section already exists for date: " + date.toString());
        originalDateToSectionMap.put(date, section);
    }

    @Nullable
    public EventSection getSectionForDate(GregorianCalendar date) {
        EventSection section = dateToSectionMap.get(date);
        if (section == null) {
            Log.i(TAG, "No Section found for date: " + date);
        }

        return section;
    }

    /**
     * Returns the live map, not a copy; changes made by callers affect this adapter.
     */
    public HashMap<GregorianCalendar, EventSection> getOriginalDateToSectionMap() {
        return originalDateToSectionMap;
    }

    /**
     * Only swaps the reference and does not notify; later getSectionForDate calls use the new map.
     */
    public void updateSectionMap(HashMap<GregorianCalendar, EventSection> newMap) {
        dateToSectionMap = newMap;
    }

    /**
     * Live list; it is cleared and refilled by setEventSections and setFilteredItems.
     */
    public List<EventSection> getCurrentItems() {
        return this.sections;
    }

    /**
     * Computes a flat adapter position by summing the item counts of all earlier sections plus two
     * rows for each earlier section. For example, with earlier sections of 3 and 5 items and
     * sectionIndex 2, the result is 3 + 5 + 4 = 12. A sectionIndex of 0 gives 0.
     */
    public int getSectionIndex(int sectionIndex) {
        int index = 0;

        for (int i = 0; i < sectionIndex; i++) {
            index += getNumberOfItemsInSection(i);
        }

        // account for the number of headers
        index += sectionIndex * 2;

        return index;
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Called with filter results. filterListener is used without a null check, so
     * setFilterListener must be called before any filtering completes.
     */
    void setFilteredItems(List<EventSection> filteredItems) {
        sections.clear();
        sections.addAll(filteredItems);
        notifyAllSectionsDataSetChanged();
        filterListener.onListFiltered();
    }

    /**
     * Takes effect on the next bind only; rows already shown are not refreshed here.
     */
    public void setName(String s) {
        stationN = s;
    }

    static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView sectionName;

        HeaderViewHolder(View itemView) {
            super(itemView);

            sectionName = itemView.findViewById(R.id.section_name);
        }
    }

    /**
     * Listeners are attached once per holder, and each bind updates eventWrapper, so clicks always
     * report the event currently bound to this row.
     */
    static class EventViewHolder extends SectioningAdapter.ItemViewHolder {


        private EventWrapper eventWrapper;
        private OnEventClickListener clickListener;

        LayoutEventListItemBinding binding;
        final int defaultLogoVisibility;

        EventViewHolder(LayoutEventListItemBinding binding, OnEventClickListener listener) {
            super(binding.getRoot());

            this.binding = binding;
            clickListener = listener;
            // Captures the layout's initial logo visibility before any bind changes it, so
            // recycled rows can restore it.
            defaultLogoVisibility = binding.stationImageview.getVisibility();

            binding.rootView.setOnClickListener(view -> onRootViewClicked());
            binding.reminder.setOnClickListener(view -> onReminderBellClicked());
            // The listener's return value is the new follow state, and the icon updates
            // immediately without waiting for a rebind.
            binding.followIv.setOnClickListener(view -> {
                boolean following = clickListener.onFollowClicked(eventWrapper);
                binding.followIv.setImageResource(following ? R.drawable.checkmark_selected : R.drawable.checkmark_white);
            });
        }

        void setEventWrapper(EventWrapper wrapper) {
            eventWrapper = wrapper;
        }

        public void onRootViewClicked() {
            clickListener.onEventClick(eventWrapper);
        }

        public void onReminderBellClicked() {
            clickListener.onReminderBellClicked(eventWrapper, binding.reminder);
        }
    }

    /**
     * The adapter's callbacks to its host: row tap, bell tap together with the bell view, and
     * follow toggle, which must return the resulting follow state.
     */
    public interface OnEventClickListener {
        void onEventClick(EventWrapper wrapper);
        void onReminderBellClicked(EventWrapper wrapper, ImageView reminderImageView);
        boolean onFollowClicked(EventWrapper wrapper);
    }

    /**
     * Notified after each filtered result has been applied to the displayed sections.
     */
    public interface FilterListener {
        void onListFiltered();
    }
}
