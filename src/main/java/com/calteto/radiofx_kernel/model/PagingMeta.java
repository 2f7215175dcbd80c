package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * Paging state of a list response: the page returned, the number of pages and the cursor (offset)
 * of the next page.
 */
public class PagingMeta extends RealmObject {
    private int page;
    private int pages;
    private int cursor;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getCursor() {
        return cursor;
    }
}
