package com.calteto.radiofx_kernel.rest;

/**
 * Called by a list when it scrolls near its end, so the next page can be requested.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
