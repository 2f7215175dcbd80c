package com.calteto.radiofx_kernel.rest;

import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;

import java.util.List;

/**
 * Receives the channels parsed from a podcast feed.
 */
public interface OnParsingCompleteListener {
    void onComplete(List<PodcastChannel> channelList);
}
