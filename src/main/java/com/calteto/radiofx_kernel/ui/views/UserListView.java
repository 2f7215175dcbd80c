/*
 * Screen listing users. It takes Realm query results and drops their change listener, toggles a
 * loader, shows a result list, and reports failed responses and network failures separately.
 */
package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;

import io.realm.RealmList;
import io.realm.RealmResults;
import retrofit2.Response;

public interface UserListView extends BaseView {

    void removeDatabaseChangeListener();

    void setDatabaseResults(RealmResults<UsersMetadata> results);

    void showLoader();

    void hideLoader();

    void showResults(RealmList<UsersMetadata> results);

    void showError(Response<ApiResponseUsers> response);

    void showNoNetworkError(Throwable error);
}
