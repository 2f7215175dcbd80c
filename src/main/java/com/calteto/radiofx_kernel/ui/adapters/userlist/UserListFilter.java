/*
 * Narrows the adapter's station list on a query. performFiltering selects matching stations from a
 * snapshot of the original list. publishResults hands the result to the adapter, and
 * updateOriginalList swaps the list that later passes search.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.widget.Filter;

import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Narrows the station list to the stations whose name or school contains the query, ignoring
 * case. An empty query shows the whole list again.
 */
public class UserListFilter extends Filter {
    private final UserListAdapter adapter;
    private List<UsersMetadata> originalList;

    public UserListFilter(UserListAdapter adapter, List<UsersMetadata> originalList) {
        this.adapter = adapter;
        this.originalList = originalList;
    }

    public void updateOriginalList(List<UsersMetadata> originalList) {
        this.originalList = originalList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A null constraint acts like an empty query. The query is trimmed and lower-cased with
        // the root locale.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        List<UsersMetadata> stations = new ArrayList<>();
        // The loop runs over a copy of the list, so a swap made by updateOriginalList does not
        // disturb a pass already running.
        for (UsersMetadata station : new ArrayList<>(originalList)) {
            if (query.isEmpty() || matches(station.getAttributes(), query)) {
                stations.add(station);
            }
        }
        FilterResults results = new FilterResults();
        results.values = stations;
        results.count = stations.size();
        return results;
    }

    private boolean matches(Attributes attributes, String query) {
        // A station with null attributes, or with a null name or school, never matches a non-empty
        // query. An empty query still keeps it.
        return attributes != null
                && (contains(attributes.getStationName(), query) || contains(attributes.getStationSchool(), query));
    }

    private boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast assumes results.values holds the list that performFiltering built.
        adapter.setFilteredItems((List<UsersMetadata>) results.values);
    }
}
