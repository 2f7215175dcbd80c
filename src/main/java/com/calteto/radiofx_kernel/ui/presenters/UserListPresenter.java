/*
 * Fills a station list view from two sources: a live query on the local Realm store and paged
 * calls to the remote user API. init subscribes to the Realm query chosen by the station type. For
 * the all and international tabs, the completion of that subscription resets the accumulated list
 * and starts network paging at offset zero. Each successful page is cached in Realm and appended
 * to data, for some app packages extended with extra entries copied from a fetched item, and
 * followed by a request for the next page until page reaches pages. onScroll can request further
 * pages, guarded by the shared loading flag and usersMeta, and terminate detaches the view's
 * database listener and disposes all three subscriptions.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.PagingMeta;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.views.UserListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

public class UserListPresenter extends BasePresenter<UserListView> {

    /**
     * Set true once any processed network page leaves data non-empty. The presenter never resets
     * it, so after data has been found once the country-less retry below is never triggered again
     * by this instance.
     */
    boolean retrievedData = false;
    private static final String TAG = "UserListPresenter";
    private final Context mContext;
    /**
     * Chooses which Realm query fetchUsersFromDatabase subscribes to, and whether network requests
     * pass a country.
     */
    private final TabsFragment.StationType stationType;
    private String query;
    /**
     * Passed through to ApiManager.getUsers. It also enables the loading guard in
     * fetchUsersFromNetwork and lets responses be fully processed even when no view is attached.
     */
    private final boolean mIsSingle;
    /**
     * Each new request overwrites its field, so terminate disposes only the subscriptions still
     * referenced at that moment.
     */
    private Disposable networkDisposable, databaseDisposable, disposable;
    /**
     * True from the moment a network request starts until its response or error is handled.
     * onScroll reads it so a scroll does not request a page while one is in flight.
     */
    private boolean loading;
    /**
     * Paging metadata (page, pages, cursor) from the latest response with a body. It stays null
     * until the first such response, and onScroll does nothing while it is null.
     */
    private PagingMeta usersMeta;
    /**
     * Entries gathered across network pages. The all and international database subscriptions
     * recreate it on completion, and for one package it is recreated for every response.
     */
    private RealmList<UsersMetadata> data;
    /**
     * Static, so every presenter instance shares it. It starts as a fixed country name and is
     * replaced by the empty-country value when a filtered search finds nothing.
     */
    private static String selectedCountry = "South Africa";

    /**
     * Only stores the arguments; no loading starts until init runs.
     */
    public UserListPresenter(Context context, TabsFragment.StationType stationType, String query, boolean isSingle) {
        mContext = context;
        this.stationType = stationType;
        this.query = query;
        this.mIsSingle = isSingle;
    }

    @Override
    void init() {
        // Uses the constructor values, so the first load always follows the tab type given at
        // construction.
        fetchUsersFromDatabase(mContext, stationType, query);
    }

    @Override
    void terminate() {
        // The view's database listener is detached before the subscriptions are disposed, so the
        // view stops reacting to Realm changes even if a disposal is skipped because a field is
        // null.
        if (getView() != null) {
            getView().removeDatabaseChangeListener();
        }
        if (networkDisposable != null && !networkDisposable.isDisposed()) {
            networkDisposable.dispose();
        }
        if (databaseDisposable != null && !databaseDisposable.isDisposed()) {
            databaseDisposable.dispose();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Subscribes to the Realm query matching stationType; for the all and international tabs,
     * completion of the query then triggers the first network page. The stationType parameter
     * shadows the field, so callers can switch tabs without creating a new presenter. It returns
     * early without subscribing for a non-single ALL_STATIONS load when MainActivity.userCountry
     * is empty and selectedCountry is null.
     */
    public void fetchUsersFromDatabase(Context context, TabsFragment.StationType stationType, String query) {
        if (!mIsSingle && stationType.equals(TabsFragment.StationType.ALL_STATIONS) && MainActivity.userCountry.equals("") && selectedCountry == null)
            return;
        Log.d("TAG", "fetchUsersFromDatabase: " + stationType.name());
        this.query = query;
        switch (stationType) {
            case ALL_STATIONS:
                // Every Realm emission is pushed to the view if one is attached. The network fetch
                // begins only in onComplete, so it never starts while this observable keeps
                // emitting without completing.
                databaseDisposable = RealmManager.realmManager().getAllUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> usersMetadata) {
                        UserListView view = getView();
                        if (view != null) {
                            view.setDatabaseResults(usersMetadata);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // A fresh list is created so network pages are not appended to entries
                        // left from an earlier load.
                        data = new RealmList<>();

                        // Example: with selectedCountry still at its starting name, that name is
                        // sent. After the retry has cleared it, the cleared value is not null, so
                        // it is sent rather than falling back to MainActivity.userCountry.
                        fetchUsersFromNetwork(context, 0, selectedCountry == null ? MainActivity.userCountry : selectedCountry);
                    }
                });
                break;
            case INTERNATIONAL:
                databaseDisposable = RealmManager.realmManager().getAllUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> usersMetadata) {
                        UserListView view = getView();
                        if (view != null) {
                            view.setDatabaseResults(usersMetadata);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        data = new RealmList<>();
                        // Inside this case the parameter is INTERNATIONAL, so the outer ternary
                        // always yields null and the first page is requested without a country.
                        fetchUsersFromNetwork(context, 0, stationType == TabsFragment.StationType.ALL_STATIONS ? selectedCountry == null ? MainActivity.userCountry : selectedCountry : null);
                    }
                });
                break;

            case FAVORITE_STATIONS:
                // Favorites only mirror the Realm query. No network fetch is started here and data
                // is not reset.
                databaseDisposable = RealmManager.realmManager().getFavoriteUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> usersMetadata) {
                        if (hasView()) getView().setDatabaseResults(usersMetadata);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                break;
        }
    }

    /**
     * Requests one page of 100 entries starting at offset, with an optional country filter, and
     * delivers the response on the main thread. When more pages remain, it calls itself with the
     * returned cursor. The list is shown only after the last page, at which point data holds all
     * pages gathered in this pass.
     */
    public void fetchUsersFromNetwork(Context context, int offset, String userCountry) {
        Log.d("TAG", "fetchUsersFromNetwork: " + loading);

        // Only single-mode presenters are guarded here. They skip the call while a request is in
        // flight, and on the ALL_STATIONS tab while MainActivity.userCountry is null. Non-single
        // presenters always send the request.
        if (mIsSingle && (loading || stationType == TabsFragment.StationType.ALL_STATIONS && MainActivity.userCountry == null)) return;
        if (hasView()) getView().showLoader();
        // Set before subscribing so an onScroll during the request sees the flag. It is cleared in
        // both the success and error handlers.
        loading = true;
        networkDisposable = ApiManager.getUsers(context, offset, 100, userCountry, mIsSingle)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    // Full processing happens when a view is attached or in single mode. Otherwise
                    // the else branch only caches the page.
                    if (hasView() || mIsSingle) {
                        loading = false;
                        if (hasView()) {
                            ((UserListView) getView()).hideLoader();
                        }
                        if (isResponseSuccessful(response)) {
                            if (response.body() != null) {
                                this.usersMeta = response.body().getMeta();
                            }
                            // For this package the list restarts with every response, so it holds
                            // only the current page plus the entries added below. Other packages
                            // keep accumulating across pages.
                            if (context.getPackageName().equals("com.radiofx.hot1027")) {
                                data = new RealmList<>();
                            }
                            data.addAll(response.body().getData());


                            // Only when getHashMap returns null is a map built, with each station
                            // name in data mapped to "0", and saved. Entries sharing a station
                            // name collapse into one key.
                            if (PreferencesManager.getHashMap(context) == null) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                for (UsersMetadata usersMetadata : data) {
                                    hashMap.put(usersMetadata.getAttributes().getStationName(), "0");
                                }
                                PreferencesManager.saveHashMap(context, hashMap);
                            }

                            // This package is skipped here because it saves its merged and sorted
                            // list further down instead.
                            if (!context.getPackageName().equals("com.radiofx.hot1027"))
                                RealmManager.realmManager().saveUsers(response.body().getData());

                            // For this package one extra entry is built from the first item of the
                            // page and is added only on the first page (offset 0). It is saved to
                            // Realm and appended to data.
                            if (offset == 0 && context.getPackageName().equals("com.radiofx.tavn") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://www.streamvortex.com:8444/s/10630", "The Arts Validation Network Free-Form", "TAVN Free-Form"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            // Unlike the check above, this one has no offset condition, so the
                            // extra entry is built, saved and appended again for every non-empty
                            // page.
                            if (context.getPackageName().equals("com.radiofx.wcrh") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ice24.securenetsystems.net/WCRHHD3", "Southern Compass Radio", "Southern Compass Radio"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }
                            if (context.getPackageName().equals("com.radiofx.hot1027")) {
                                // Sorts by creation value in ascending order, so data.get(0), the
                                // template for the six extra entries, is the entry with the
                                // smallest created value.
                                data.sort((o1, o2) -> Float.compare(o1.getAttributes().getCreated(), o2.getAttributes().getCreated()));
                                if (!response.body().getData().isEmpty()) {
                                    RealmList<UsersMetadata> list = new RealmList<>();
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/303_medium.aac", "HOT ROCK", "HOT ROCK"));
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/304_medium.aac", "HOT EASY", "HOT EASY"));
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/305_medium.mp3", "HOT TREFFERS", "HOT TREFFERS"));
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/306_medium.aac", "HOT CLUB", "HOT CLUB"));
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://uksoutha.streaming.broadcast.radio/station-9114", "HOT GOLD", "HOT GOLD"));
                                    list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/49_high.aac", "Hot Classic", "Hot Classic"));
                                    // The insert position depends on the page size. Example: a
                                    // page [A,B,C,D] gives [A,B,six extras,C,D]. A page [A,B]
                                    // loses B and becomes [A,six extras].
                                    if (response.body().getData().size() > 2) {
                                        data.addAll(2, list);
                                    } else {
                                        if (data.size() > 1) data.remove(1);
                                        data.addAll(list);
                                    }
                                    // The whole merged list is saved, not just the extras, because
                                    // the earlier per-page save was skipped for this package.
                                    RealmManager.realmManager().saveUsers(data);
                                }
                            }

                            // Like the other package-specific blocks, this one copies the first
                            // item of the page, stores the copy in Realm and appends it to data,
                            // repeating on every non-empty page.
                            if (context.getPackageName().equals("com.radiofx.krxt.app") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://sc2coolradio.maindigitalstream.com/ssl/TDUCK", "Taylor Duck Athletics", "TDUCK"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            if (context.getPackageName().equals("com.radifx.wisconsin") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://sc2coolradio.maindigitalstream.com/stream/buck", "106.1 The Buck HD-2", "106.1 The Buck HD-2"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            // Three extra entries share one template and differ only in stream
                            // address and names. Because setNewMetaDataForApp uses the school
                            // argument as the id, each gets a distinct id.
                            if (context.getPackageName().equals("com.radiofx.htrg") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream.station-radio.example:8443/hometown-one", "Hometown 1", "Hometown 1"));
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream.station-radio.example:8443/hometown-two", "Hometown 2", "Hometown 2"));
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream.station-radio.example:8443/hometown-three", "Hometown 3", "Hometown 3"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            if (context.getPackageName().equals("com.radiofx.espnhonolulu.app") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://18233.live.streamtheworld.com/KHKAAM.mp3", "The New 1420", "Hawaii’s News & Sports"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            if (context.getPackageName().equals("com.mobileroadie.wsmradio") && !response.body().getData().isEmpty()) {
                                RealmList<UsersMetadata> list = new RealmList<>();
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/3667_96.aac", "Route 650", "Route 650"));
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/3668_96.aac", "Opry 100 Radio", "Opry 100 Radio"));
                                list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/10296_96.aac", "Legends of Country Radio", "Legends of Country Radio"));
                                RealmManager.realmManager().saveUsers(list);
                                data.addAll(list);
                            }

                            // Evaluated after all package-specific additions, so for some packages
                            // the extra entries alone are enough to set the flag.
                            if (!data.isEmpty()) retrievedData = true;
                            // Example: after page 1 of 3 the next request starts at the returned
                            // cursor. The return skips showResults and the loading reset below,
                            // and the recursive call sets loading to true again anyway.
                            if (usersMeta.getPage() < usersMeta.getPages()) {
                                fetchUsersFromNetwork(context, usersMeta.getCursor(), userCountry);
                                return;
                            } else {
                                // Nothing found for the selected country: retry once without a country filter
                                if (data.isEmpty() && !retrievedData && stationType == TabsFragment.StationType.ALL_STATIONS && !"".equals(userCountry)) {
                                    // Because the field is static, every later database-triggered
                                    // fetch in any instance also uses the cleared value. The view
                                    // still receives the current empty list right away, before the
                                    // retry's pages arrive.
                                    selectedCountry = "";
                                    fetchUsersFromNetwork(context, 0, "");
                                }
                                if (hasView()) getView().showResults(data);
                            }
                        } else {
                            // The raw unsuccessful response is handed to the view. data is left
                            // unchanged, and so is the paging position.
                            if (hasView()) getView().showError(response);
                        }

                        // Reached only for the last page or an unsuccessful response, since the
                        // paging branch returns early.
                        loading = false;
                    } else {
                        // No view attached: only cache the received page
                        if (response.body() != null) {
                            // The metadata is still recorded, so a later onScroll can continue
                            // from this page's cursor.
                            this.usersMeta = response.body().getMeta();
                        }
                        // Here data is not extended and no package-specific entries are added; the
                        // page only reaches Realm, and not even that for the excluded package.
                        if (!context.getPackageName().equals("com.radiofx.hot1027"))
                            RealmManager.realmManager().saveUsers(response.body().getData());
                    }

                }, error -> {
                    // Cleared even when no view is attached, so a failed request never blocks
                    // later ones through the flag.
                    loading = false;

                    if (!hasView()) return;
                    // A host-resolution failure is only logged. The method returns before
                    // hideLoader, so the loader stays on screen and no error is shown.
                    if (error instanceof UnknownHostException) {
                        Log.e("UnknownHostException", "UnknownHostException");
                        return;
                    }
                    ((UserListView) getView()).hideLoader();
                    ((UserListView) getView()).showNoNetworkError(error);
                });
    }

    /**
     * Loads the next page once the last item is on screen. Example: 10 visible children, first
     * visible position 90 and 100 items total gives 100 >= 100, so the request is sent.
     */
    public void onScroll(Context context, LinearLayoutManager layoutManager) {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!loading && usersMeta != null && usersMeta.getPage() < usersMeta.getPages()) {
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                // Only the ALL_STATIONS tab passes a country here, and it always passes
                // MainActivity.userCountry, not selectedCountry, so scroll-triggered pages can use
                // a different filter than the first page.
                fetchUsersFromNetwork(context, usersMeta.getCursor(), stationType == TabsFragment.StationType.ALL_STATIONS ? MainActivity.userCountry : null);
            }
        }
    }

    /**
     * Walks every page with no country filter and caches each one to Realm, except for the
     * excluded package. It does not touch data, the view or loading. It shares usersMeta, so it
     * changes which page onScroll would request next.
     */
    public void fetchAllUsers(Context context, int offset) {
        disposable = ApiManager.getUsers(context, offset, 100, null, mIsSingle)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    if (isResponseSuccessful(response)) {
                        if (response.body() != null) {
                            if (!context.getPackageName().equals("com.radiofx.hot1027"))
                                RealmManager.realmManager().saveUsers(response.body().getData());
                        }
                        usersMeta = response.body().getMeta();
                        // The recursion continues until page reaches pages, and each request
                        // replaces the reference in the disposable field.
                        if (usersMeta.getPage() < usersMeta.getPages()) {
                            fetchAllUsers(context, usersMeta.getCursor());
                        }
                    }
                }, error -> new AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(R.string.something_went_wrong)
                        .setPositiveButton("", (dialog, which) -> dialog.dismiss())
                        .create().show()
        );
    }


    /**
     * Builds a new entry whose attributes copy the template's attributes, except for stream
     * address, station name, school and logo. The logo is set to an empty string, and for one
     * specific name the school value becomes the station name. The id is the school string, so
     * calls with the same school produce the same id.
     */
    private UsersMetadata setNewMetaDataForApp(UsersMetadata usersMetadata, String url, String name, String school) {
        Attributes attributes = new Attributes();
        attributes.setStationSchool(school);
        attributes.setStationName(name);
        if (name.equals("CBS 1500")) {
            attributes.setStationName(school);
        }
        attributes.setStream(url);
        attributes.setHasActiveContest(usersMetadata.getAttributes().isHasActiveContest());
        attributes.setHasActivePoll(usersMetadata.getAttributes().isHasActivePoll());
        attributes.setHasChatSticky(usersMetadata.getAttributes().isHasChatSticky());
        attributes.setVideo(usersMetadata.getAttributes().getVideo());
        attributes.setStreamType(usersMetadata.getAttributes().getStreamType());
        attributes.setStationEmail(usersMetadata.getAttributes().getStationEmail());
        attributes.setStationDescription(usersMetadata.getAttributes().getStationDescription());
        attributes.setBitrate(usersMetadata.getAttributes().getBitrate());
        attributes.setCreated(usersMetadata.getAttributes().getCreated());
        attributes.setStationTheme(usersMetadata.getAttributes().getStationTheme());
        attributes.setStationChatId(usersMetadata.getAttributes().getStationChatId());
        attributes.setAlias(usersMetadata.getAttributes().getAlias());
        attributes.setStationPhone(usersMetadata.getAttributes().getStationPhone());
        attributes.setStationWebsite(usersMetadata.getAttributes().getStationWebsite());
        attributes.setTwitter(usersMetadata.getAttributes().getTwitter());
        attributes.setStationInfoPhone(usersMetadata.getAttributes().getStationInfoPhone());
        attributes.setPodcast(usersMetadata.getAttributes().getPodcast());
        attributes.setEnablePodcast(usersMetadata.getAttributes().isEnablePodcast());
        attributes.setStationLogo("");
        attributes.setStationTimezone(usersMetadata.getAttributes().getStationTimezone());
        attributes.setFacebook(usersMetadata.getAttributes().getFacebook());
        attributes.setInstagram(usersMetadata.getAttributes().getInstagram());
        attributes.setFavorite(usersMetadata.getAttributes().isFavorite());
        attributes.setProvince(usersMetadata.getAttributes().getProvince());
        attributes.setCountry(usersMetadata.getAttributes().getCountry());
        attributes.setStationCountry(usersMetadata.getAttributes().getStationCountry());
        attributes.setAds(usersMetadata.getAttributes().getAds());
        attributes.setUsername(usersMetadata.getAttributes().getUsername());
        UsersMetadata usersMetadatanew = new UsersMetadata();
        // Example: school "Hometown 1" gives an entry with id "Hometown 1", independent of the
        // template's own id.
        usersMetadatanew.setId(school);
        usersMetadatanew.setType("user");
        usersMetadatanew.setAttributes(attributes);

        return usersMetadatanew;
    }
}
