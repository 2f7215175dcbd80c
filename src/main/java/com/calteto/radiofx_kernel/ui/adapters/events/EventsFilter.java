/*
 * Filters the calendar's day sections in two steps. performFiltering builds the kept sections and
 * a date-keyed map of them, and packs both into one result. publishResults hands the map and then
 * the list to the adapter.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.widget.Filter;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Attribute;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Narrows the calendar to the occurrences whose title or one of whose tags contains the query,
 * ignoring case. When the list spans stations (a tag was given), the owning station id matches
 * too. Days left without occurrences are dropped. An empty query shows every day again.
 */
public class EventsFilter extends Filter {
    private final EventsAdapter adapter;
    private final String tag;
    private List<EventSection> originalList;

    public EventsFilter(EventsAdapter adapter, List<EventSection> originalList, String tag) {
        this.adapter = adapter;
        this.originalList = originalList;
        this.tag = tag;
    }

    /**
     * The next filter pass uses the new list, and results already published stay as they were.
     */
    public void updateOriginalList(List<EventSection> originalList) {
        this.originalList = originalList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<EventSection> sections = new ArrayList<>();
        HashMap<GregorianCalendar, EventSection> map = new HashMap<>();
        // A null constraint acts like an empty query. The query is trimmed and lower-cased with
        // the root locale, the same way the fields it is compared with are lower-cased.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        // The loop runs over a copy of the list, so replacing or changing the list on another
        // thread does not disturb it.
        for (EventSection section : new ArrayList<>(originalList)) {
            List<EventWrapper> matches = new ArrayList<>();
            for (EventWrapper wrapper : section.getEvents()) {
                if (query.isEmpty() || matches(wrapper.getEvent().getAttributes(), query)) {
                    matches.add(wrapper);
                }
            }
            if (matches.isEmpty()) continue;
            // An empty query reuses the original section objects. Otherwise a new section keeps
            // the day's date and header but holds only the matches.
            EventSection filtered = query.isEmpty() ? section : new EventSection(section.getDate(), section.getSectionName(), matches);
            sections.add(filtered);
            map.put(section.getDate(), filtered);
        }
        FilterResults results = new FilterResults();
        // The list goes in slot 0 and the map in slot 1, and publishResults reads them back in
        // that order.
        results.values = new Object[]{sections, map};
        results.count = sections.size();
        return results;
    }

    private boolean matches(Attribute attributes, String query) {
        if (attributes.getTitle() != null && attributes.getTitle().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        if (attributes.getTags() != null) {
            for (String t : attributes.getTags()) {
                if (t.toLowerCase(Locale.ROOT).contains(query)) return true;
            }
        }
        // The owner field is checked only when the filter was built with a tag.
        return tag != null && attributes.getOwner() != null && attributes.getOwner().toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Object[] values = (Object[]) results.values;
        // The map is set before the list.
        adapter.updateSectionMap((HashMap<GregorianCalendar, EventSection>) values[1]);
        adapter.setFilteredItems((List<EventSection>) values[0]);
    }
}
