package com.calteto.radiofx_kernel.model.apiResponseUsers;

import com.calteto.radiofx_kernel.model.PagingMeta;

import io.realm.RealmList;

/**
 * Body of GET api/users: one page of stations and the paging state.
 */
public class ApiResponseUsers {
    private RealmList<UsersMetadata> data;
    private PagingMeta meta;

    public RealmList<UsersMetadata> getData() {
        return data;
    }

    public PagingMeta getMeta() {
        return meta;
    }
}
