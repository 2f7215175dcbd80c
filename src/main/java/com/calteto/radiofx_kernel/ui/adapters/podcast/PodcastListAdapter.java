/*
 * Binds PodcastItem entries to podcast rows, using the same row layout as the channel adapter. The
 * description fills two views: the subtitle shows it raw, and the description view shows it with
 * its CDATA markers and lowercase paragraph tags removed. Every row gets the same bundled image,
 * chosen by the app's package name. A click reports only the row's index to the listener.
 */
package com.calteto.radiofx_kernel.ui.adapters.podcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.databinding.ItemPodcastBinding;
import com.calteto.radiofx_kernel.model.PodcastItem;

import java.util.ArrayList;

public class PodcastListAdapter extends RecyclerView.Adapter<PodcastListAdapter.PodcastViewHolder> {

    /**
     * Held by reference as passed in, so a caller that changes the list must notify the adapter.
     */
    private final ArrayList<PodcastItem> episodes;
    private final OnPodcastClickListener podcastListener;

    public interface OnPodcastClickListener {
        void OnPodcastClick(int index);
    }

    public PodcastListAdapter(ArrayList<PodcastItem> episodes, OnPodcastClickListener podcastListener) {
        this.episodes = episodes;
        this.podcastListener = podcastListener;
    }

    @NonNull
    @Override
    public PodcastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemPodcastBinding binding = ItemPodcastBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PodcastViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull PodcastViewHolder holder, int position) {
        if (episodes != null) {
            PodcastItem episode = episodes.get(position);
            if (episode != null) {
                holder.binding.tvTitle.setText(episode.getTitle());

                // Both views depend on the same description check, so they are shown or hidden
                // together. Setting the visibility in both branches resets recycled rows.
                if (episode.getDescription() != null && !episode.getDescription().isEmpty()) {
                    holder.binding.tvSubtitle.setText(episode.getDescription());
                    holder.binding.tvSubtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvSubtitle.setVisibility(View.GONE);
                }
                if (episode.getDescription() != null && !episode.getDescription().isEmpty()) {
                    holder.binding.tvDescription.setText(extractTextFromCdata(episode.getDescription()));
                    holder.binding.tvDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvDescription.setVisibility(View.GONE);
                }


                // No image is read from the item. The drawable is resolved by name on every bind,
                // and getIdentifier returns 0 when the package has no drawable of that name.
                int resIdx;
                String appId = holder.itemView.getContext().getPackageName();
                if (appId.equals("com.pivotradio.mtttot")) {
                    resIdx = holder.itemView.getContext().getResources().getIdentifier("broadcast_logo", "drawable", holder.itemView.getContext().getPackageName());
                } else {
                    resIdx = holder.itemView.getContext().getResources()
                            .getIdentifier("small_logo", "drawable", holder.itemView.getContext().getPackageName());
                }
                Glide.with(holder.binding.podcastImage).load(resIdx)
                        .into(holder.binding.podcastImage);

            }

            // The index is the position at bind time. The listener receives no item, so it must
            // look the entry up in its own list.
            holder.itemView.setOnClickListener(v -> {
                podcastListener.OnPodcastClick(position);
            });
        }

    }

    @Override
    public int getItemCount() {
        // Returns the size of the episodes list if not null, otherwise returns 0
        return episodes != null ? episodes.size() : 0;
    }

    public static class PodcastViewHolder extends RecyclerView.ViewHolder {
        ItemPodcastBinding binding;

        public PodcastViewHolder(ItemPodcastBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }



    /**
     * Strips only the literal CDATA markers and lowercase p tags, then trims, so "<![CDATA[
     * <p>Talk</p> ]]>" becomes "Talk", and any other tag stays in the text.
     */
    public static String extractTextFromCdata(String description) {
        if (description == null) {
            return "";  // Return an empty string if description is null
        }
        // Remove the CDATA tags and extract the text
        return description.replace("<![CDATA[", "")
                .replace("]]>", "")
                .replace("<p>", "")  // Remove <p> tags
                .replace("</p>", "") // Remove </p> tags
                .trim();             // Trim any leading/trailing spaces
    }



}
