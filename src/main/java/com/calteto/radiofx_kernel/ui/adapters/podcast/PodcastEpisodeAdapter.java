package com.calteto.radiofx_kernel.ui.adapters.podcast;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.databinding.ItemPodcastBinding;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.utils.Utils;

import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

/**
 * Lists the episodes of one podcast. Click callbacks report only the position.
 */
public class PodcastEpisodeAdapter extends RecyclerView.Adapter<PodcastEpisodeAdapter.PodcastEpisodeViewHolder> {

    /**
     * Holds the whole episode list despite the singular name.
     */
    private final List<PodcastEpisode> episode;
    private final OnPodcastEpisodeClickListener listener;

    public interface OnPodcastEpisodeClickListener {
        void onEpisodeClickEpisode(int position);
    }

    public PodcastEpisodeAdapter(List<PodcastEpisode> episodes, OnPodcastEpisodeClickListener listener) {
        this.episode = episodes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PodcastEpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemPodcastBinding binding = ItemPodcastBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PodcastEpisodeViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull PodcastEpisodeViewHolder holder, int position) {
        if (episode != null) {
            PodcastEpisode item = episode.get(position);
            if (item != null) {
                holder.binding.tvTitle.setText(item.realmGet$title());

                if (item.realmGet$subtitle() != null && !item.realmGet$subtitle().isEmpty()) {
                    // The length is parsed only when a subtitle is present. When it is missing or
                    // not a numeric string, the subtitle is shown without it.
                    try {
                        holder.binding.tvSubtitle.setText(MessageFormat.format("{0} :  ({1})", item.realmGet$subtitle(), Utils.convertCustomTime(Long.parseLong(item.realmGet$length()))));
                    } catch (NumberFormatException e) {
                        holder.binding.tvSubtitle.setText(item.realmGet$subtitle());
                    }
                    holder.binding.tvSubtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvSubtitle.setVisibility(View.GONE);
                }
                if (item.realmGet$description() != null && !item.realmGet$description().isEmpty()) {
                    holder.binding.tvDescription.setText(extractTextFromCdata(item.realmGet$description()));
                    holder.binding.tvDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvDescription.setVisibility(View.GONE);
                }

                // An episode without an image falls back to the same package-dependent bundled
                // logo.
                if (item.realmGet$image() != null) {
                    Glide.with(holder.binding.podcastImage).load(item.realmGet$image()).into(holder.binding.podcastImage);
                } else {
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

                // The publication date uses the same local formatting, or is hidden when absent.
                if (item.realmGet$pubDate() != null && !item.realmGet$pubDate().isEmpty()) {
                    holder.binding.tvPubDate.setText(formatToLocalDateTime(item.realmGet$pubDate()));
                    holder.binding.tvPubDate.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.tvPubDate.setVisibility(View.GONE);
                }

            }

            // Only the bind-time position is reported, so the listener must index into the same
            // list.
            holder.itemView.setOnClickListener(v -> {
                listener.onEpisodeClickEpisode(position);
            });
        }

    }

    @Override
    public int getItemCount() {
        // Returns the size of the episodes list if not null, otherwise returns 0
        return episode != null ? episode.size() : 0;
    }

    public static class PodcastEpisodeViewHolder extends RecyclerView.ViewHolder {
        ItemPodcastBinding binding;

        public PodcastEpisodeViewHolder(ItemPodcastBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Same parsing rules as the channel adapter: English names, two-digit day, numeric offset, and
     * the input returned unchanged on failure.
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
     * Unlike the other adapters, this version returns "" for empty input too and parses all
     * remaining HTML.
     */
    public static String extractTextFromCdata(String description) {
        if (description == null || description.isEmpty()) {
            return "";  // Return an empty string if description is null or empty
        }
        // Remove the CDATA tags and use Html.fromHtml() to parse HTML tags
        String cleanedDescription = description.replace("<![CDATA[", "")
                .replace("]]>", "")
                .trim();  // Trim any leading/trailing spaces

        // The legacy mode strips every tag and decodes entities, so "<![CDATA[<p>A &amp; B</p>]]>"
        // becomes "A & B". The final trim removes the newlines that paragraph tags add. The
        // two-argument fromHtml exists from API level 24.
        return Html.fromHtml(cleanedDescription, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
