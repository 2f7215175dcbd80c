/*
 * RecyclerView adapter that lists help topics by title. setItems replaces the adapter's own list
 * and redraws everything. Tapping a row opens its details through NavigationManager, except the
 * final row, whose text is opened as a URI with ACTION_VIEW.
 */
package com.calteto.radiofx_kernel.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder>{
    /**
     * Owned by the adapter; callers' lists are copied in by setItems, so later changes to their
     * list do not show here.
     */
    private final List<HelpItem> messages = new ArrayList<>();

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpAdapter.HelpViewHolder holder, int position) {
        HelpItem item = messages.get(position);
        holder.title.setText(item.title);

        // The listener captures the bind-time position, so after setItems it relies on
        // notifyDataSetChanged rebinding every row to keep the index correct.
        holder.itemView.setOnClickListener(view -> {
            // The last row is treated as an external link. For example, with four items, position
            // 3 parses item 3's text as a URI and starts an ACTION_VIEW intent, while positions 0
            // to 2 go to the help details screen.
            if (position == messages.size()-1){
                holder.itemView.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(messages.get(position).text)));
            } else {
                NavigationManager.getInstance().sendToHelpDetails(holder.itemView.getContext(),
                        item);
            }
        });
    }

    /**
     * Clears and refills in one step, then triggers a full rebind; an empty list simply shows no
     * rows.
     */
    public void setItems(List<HelpItem> items){
        messages.clear();
        messages.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class HelpViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        HelpViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.help_title);
        }
    }
}
