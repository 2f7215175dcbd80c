/*
 * Binds PodcastChannel items to podcast rows: the title, an optional subtitle, a description with
 * its CDATA markers and paragraph tags removed, an image, and the publish date shown in the
 * device's zone and locale. A missing optional field hides its view, and a missing image falls
 * back to a drawable chosen by the app's package name. A click on a row passes its channel and
 * bound position to the OnPodcastClickListener given at construction. The episodes list is held by
 * reference, so changes to it reach the view only after a notify call.
 */
package com.calteto.radiofx_kernel.ui.adapters.podcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.databinding.ItemPodcastBinding;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder> {

    private final List<PodcastChannel> episodes;
    private final OnPodcastClickListener podcastListener;

    public interface OnPodcastClickListener {
        void OnPodcastClick(PodcastChannel podcast, int position);
    }

    public PodcastAdapter(List<PodcastChannel> episodes, OnPodcastClickListener podcastListener) {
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
            PodcastChannel episode = episodes.get(position);
            if (episode != null) {
                holder.binding.tvTitle.setText(episode.realmGet$title());

                // Each optional view is set visible or gone on every bind, in both branches,
                // because a recycled row may still carry the state of an earlier item.
                if (episode.realmGet$subtitle() != null && !episode.realmGet$subtitle().isEmpty()) {
                    holder.binding.tvSubtitle.setText(episode.realmGet$subtitle());
                    holder.binding.tvSubtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvSubtitle.setVisibility(View.GONE);
                }
                if (episode.realmGet$description() != null && !episode.realmGet$description().isEmpty()) {
                    holder.binding.tvDescription.setText(extractTextFromCdata(episode.realmGet$description()));
                    holder.binding.tvDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvDescription.setVisibility(View.GONE);
                }


                if (episode.realmGet$image() != null) {
                    Glide.with(holder.binding.podcastImage).load(episode.realmGet$image()).into(holder.binding.podcastImage);
                } else {
                    int resIdx;
                    String appId = holder.itemView.getContext().getPackageName();
                    // With no channel image, the fallback drawable is resolved by name, and this
                    // package name check decides which name is used.
                    if (appId.equals("com.pivotradio.mtttot")) {
                        resIdx = holder.itemView.getContext().getResources().getIdentifier("broadcast_logo", "drawable", holder.itemView.getContext().getPackageName());
                    } else {
                        resIdx = holder.itemView.getContext().getResources()
                                .getIdentifier("small_logo", "drawable", holder.itemView.getContext().getPackageName());
                    }
                    Glide.with(holder.binding.podcastImage).load(resIdx)
                            .into(holder.binding.podcastImage);
                }

                // The date is reformatted only when the string is non-empty, and a string that
                // fails to parse is shown as received.
                if (episode.realmGet$pubDate() != null && !episode.realmGet$pubDate().isEmpty()) {
                    holder.binding.tvPubDate.setText(formatToLocalDateTime(episode.realmGet$pubDate()));
                    holder.binding.tvPubDate.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvPubDate.setVisibility(View.GONE);
                }
            }

            // The lambda captures the channel and the position from this bind. It is set again on
            // every bind, so it matches the item the row currently shows.
            holder.itemView.setOnClickListener(v -> {
                podcastListener.OnPodcastClick(episode,position);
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
     * Parses a date of the form day name, day, month name, year, time and a numeric offset such as
     * +0000, with English day and month names because the parser uses Locale.US. The instant is
     * moved to the device's zone and printed in the medium localized style, so an input at offset
     * +0000 read on a device two hours ahead prints two hours later. A zone name such as GMT in
     * place of a numeric offset does not match the Z pattern. On any failure the input is returned
     * unchanged.
     */
    public static String formatToLocalDateTime(String inputDate) {
        try {
            // Define the input format (matches the structure of the given date string)
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

            // Parse the input date string into a ZonedDateTime
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(inputDate, inputFormatter);

            // Define the output format
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(Locale.getDefault());


            // Convert the parsed date to the system's default timezone
            ZonedDateTime localDateTime = zonedDateTime.withZoneSameInstant(ZoneId.systemDefault());

            // Format and return the date in the desired format
            return localDateTime.format(outputFormatter);

        } catch (Exception e) {
            e.printStackTrace();
            return inputDate; // Return the original string if there's an error
        }
    }

    /**
     * Removes only the literal CDATA markers and lowercase p tags, then trims, leaving any other
     * tags and entities in the text. For example, "<![CDATA[<p>Hi</p>]]>" becomes "Hi", but
     * "<P>Hi</P>" keeps its tags.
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
