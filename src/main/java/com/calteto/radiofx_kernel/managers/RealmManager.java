/*
 * Gathers the app's local Realm storage behind one shared object: stations and favourites,
 * per-station podcast channels, the registration draft, chat messages, pins, polls and contest
 * answers, events, reminders, followings, the logged-in account and the chosen language. Most
 * readers go through realm(), which returns the default instance for the calling thread, and they
 * hand back live managed objects or results. A few readers open a scoped instance instead and
 * return detached copies. Writes either run on Realm's background executor with
 * executeTransactionAsync, or run synchronously between beginTransaction and commitTransaction on
 * the caller's thread. Saving the logged-in user also fetches the messaging token for ApiManager,
 * and toggling an event following pairs the local record with a subscribe or unsubscribe call.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.MetaPollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.MetaMyAnswer;
import com.calteto.radiofx_kernel.model.Banner;
import com.calteto.radiofx_kernel.model.LocalAudioEvent;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.PodcastTimeData;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.LanguageValueData;
import com.calteto.radiofx_kernel.rest.requests.RequestAttributes;
import com.calteto.radiofx_kernel.rest.requests.RequestData;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RealmManager {
    /**
     * Created lazily by realmManager() and cleared by close(); it holds no Realm of its own, so a
     * later call simply builds a new wrapper.
     */
    private static RealmManager realmManager;

    /**
     * Gets a singleton instance of RealmManager
     */
    public static RealmManager realmManager() {
        if (realmManager == null) {
            realmManager = new RealmManager();
        }
        return realmManager;
    }

    private RealmManager() {
    }

    /**
     * Returns the default Realm for the current thread without closing it, so objects and results
     * obtained through it stay managed, live and tied to that thread for the caller.
     */
    private static Realm realm() {
        return Realm.getDefaultInstance();
    }

    /**
     * Live results of all stored banners; an empty result, not null, when none are saved.
     */
    public RealmResults<Banner> getBanners() {
        return realm().where(Banner.class).findAll();
    }


    /**
     * Incoming users are plain objects. Before writing, each one whose id matches a stored
     * favourite, ignoring case, gets favorite set to true, so the overwrite done by
     * copyToRealmOrUpdate keeps the flag. Example: stored favourite "abc" and incoming "ABC" means
     * the incoming user is marked favourite. The match is a nested scan over both lists.
     */
    public void saveUsers(RealmList<UsersMetadata> usersMetadata) {
        // Read synchronously on the caller's thread, before the async transaction starts.
        RealmResults<UsersMetadata> favoriteUsers = getFavoriteUsersInstant();
        for (UsersMetadata data : usersMetadata) {
            //Find if user was FAV
            for (UsersMetadata favData : favoriteUsers) {
                if (data.getId().equalsIgnoreCase(favData.getId())) {
                    data.getAttributes().setFavorite(true);
                }
            }
        }

        // The write happens on Realm's background thread after this method returns, so a read made
        // right after the call may not see the new rows yet.
        realm().executeTransactionAsync((Realm realm) -> realm.copyToRealmOrUpdate(usersMetadata));
    }


    /**
     * Emits one snapshot of live results and then completes; synchronous findAll results are
     * already loaded, so the isLoaded filter lets them through.
     */
    public Observable<RealmResults<UsersMetadata>> getAllUsers() {
        return Observable.just(realm().where(UsersMetadata.class).findAll())
                .filter(RealmResults::isLoaded);
    }

    @Deprecated
    /**
     * Storing the saved episode time using realm
     */
    public void saveOrUpdateValueData(String key, long value) {
        // Synchronous, so the caller waits until the record is written; the key acts as the record
        // id, and saving the same key again replaces the earlier time.
        realm().executeTransaction(realm -> {
            PodcastTimeData obj = new PodcastTimeData();
            obj.setId(key);
            obj.setTime(value);
            realm.copyToRealmOrUpdate(obj);
        });
    }

    @Deprecated
    /**
     * Reading the saved episode time from realm
     */
    public PodcastTimeData getValueDataById(String id) {
        // Returns null when no time was stored under this id.
        return realm().where(PodcastTimeData.class).equalTo("id", id).findFirst();
    }

    /**
     * Same query as getAllUsers, but the live results are returned directly.
     */
    public RealmResults<UsersMetadata> getAllStations() {
        return realm().where(UsersMetadata.class).findAll();
    }

    /**
     * The scoped instance is closed on return, so the results are detached with copyFromRealm; the
     * returned list can be used on any thread and does not follow later writes. An empty store
     * gives a new empty ArrayList.
     */
    public List<UsersMetadata> getUnmanagedStationList() {
        try (Realm r = Realm.getDefaultInstance()) {
            RealmResults<UsersMetadata> list = r.where(UsersMetadata.class).findAll();
            if (list.isEmpty()) {
                return new ArrayList<>();
            }
            return r.copyFromRealm(list);
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Podcast Channels (per station)
    // ---------------------------------------------------------------------------------------------

    public void savePodcastChannels(String stationId, List<PodcastChannel> channels) {
        // The delete of the old set and the insert of the new one run in a single async
        // transaction, so readers never see a half-replaced set for the station.
        realm().executeTransactionAsync(r -> savePodcastChannelsInTransaction(r, stationId, channels));
    }

    /**
     * Channel and episode ids both start with stationId + "_ch_", which is what the episode delete
     * matches on. Example: in station "42", the second channel titled "News" gets id
     * "42_ch_1_News", and its first episode "Intro" gets "42_ch_1_ep_0_Intro".
     */
    private static void savePodcastChannelsInTransaction(Realm r, String stationId, List<PodcastChannel> channels) {
        // Clean old episodes for this station channels to prevent duplicates
        r.where(PodcastEpisode.class)
                .beginsWith("id", stationId + "_ch_")
                .findAll()
                .deleteAllFromRealm();
        // Clean existing channels for this station
        r.where(PodcastChannel.class)
                .equalTo("stationId", stationId)
                .findAll()
                .deleteAllFromRealm();
        
        // If channels list is empty, we're done (old data already deleted)
        if (channels == null || channels.isEmpty()) {
            // A null or empty list therefore clears every podcast stored for the station.
            return;
        }
        
        for (int i = 0; i < channels.size(); i++) {
            PodcastChannel src = channels.get(i);
            // A skipped null entry still uses up its index, so later channel ids keep their list
            // position.
            if (src == null) continue;
            // A null or empty title becomes "" only inside the id; setTitle below still receives
            // the original value.
            String channelTitle = TextUtils.isEmpty(src.getTitle()) ? "" : src.getTitle();

            // Channel id is built from the station id, the position and the title.
            PodcastChannel dst = r.createObject(PodcastChannel.class, stationId + "_ch_" + i + "_" + channelTitle);
            dst.setStationId(stationId);
            dst.setTitle(src.getTitle());
            dst.setSubtitle(src.getSubtitle());
            dst.setImage(src.getImage());

            // Episodes are created as managed objects through createObject and gathered in a plain
            // RealmList, which setEpisodes then links to the channel.
            RealmList<PodcastEpisode> episodes = new RealmList<>();
            List<PodcastEpisode> srcEpisodes = src.getEpisodes();
            if (srcEpisodes != null && !srcEpisodes.isEmpty()) {
                for (int j = 0; j < srcEpisodes.size(); j++) {
                    PodcastEpisode e = srcEpisodes.get(j);
                    if (e == null) continue;
                    
                    String episodeTitle = TextUtils.isEmpty(e.getTitle()) ? "" : e.getTitle();
                    // Episode id is built from the channel prefix, the position and the title.
                    PodcastEpisode copy = r.createObject(PodcastEpisode.class, stationId + "_ch_" + i + "_ep_" + j + "_" + episodeTitle);
                    copy.setTitle(e.getTitle());
                    copy.setSubtitle(e.getSubtitle());
                    copy.setDescription(e.getDescription());
                    copy.setImage(e.getImage());
                    String audioUrl = e.getAudioUrl();
                    if (TextUtils.isEmpty(audioUrl)) {
                        // When the getter gives null or empty, the field is read again through its
                        // Realm accessor before being stored.
                        audioUrl = e.realmGet$audioUrl();
                    }
                    copy.setAudioUrl(audioUrl);
                    copy.setPubDate(e.getPubDate());
                    copy.setDuration(e.getDuration());
                    episodes.add(copy);
                }
            }
            dst.setEpisodes(episodes);
        }
    }

    /**
     * The instance is closed on return; copyFromRealm detaches the channels together with their
     * linked episodes. An empty result gives a new empty list.
     */
    public List<PodcastChannel> getPodcastChannels(String stationId) {
        try (Realm r = Realm.getDefaultInstance()) {
            RealmResults<PodcastChannel> list = r.where(PodcastChannel.class).equalTo("stationId", stationId).findAll();
            if (list.isEmpty()) return new ArrayList<>();
            return r.copyFromRealm(list);
        }
    }

    /**
     * "attributes.favorite" filters through the linked attributes object; emits once, like
     * getAllUsers.
     */
    public Observable<RealmResults<UsersMetadata>> getFavoriteUsers() {
        return Observable.just(realm().where(UsersMetadata.class).equalTo("attributes.favorite", true).findAll())
                .filter(RealmResults::isLoaded);
    }

    /**
     * Same filter as getFavoriteUsers, returned synchronously as live results; saveUsers uses it
     * to keep favourite flags.
     */
    public RealmResults<UsersMetadata> getFavoriteUsersInstant() {
        return realm().where(UsersMetadata.class).equalTo("attributes.favorite", true).findAll();
    }


    /**
     * Keeps a single registration draft as a RequestUserRegistration → RequestData (type "user") →
     * RequestAttributes chain. The first call creates the whole chain, and later calls only
     * rewrite the two names. The other saveRequest setters and saveZipCode and saveEmail below
     * rely on this chain existing.
     */
    public void saveRequestNames(String firstName , String lastName){
        RequestUserRegistration requestUserRegistration = getRequestUserRegistration();
        realm().beginTransaction();
        if(requestUserRegistration == null){
            // Created inside the open transaction; the lookup above runs before the transaction
            // begins.
            RequestAttributes requestAttributes = realm().createObject(RequestAttributes.class);
            requestAttributes.setFirstName(firstName);
            requestAttributes.setLastName(lastName);


            RequestUserRegistration requestUserRegistration1 = realm().createObject(RequestUserRegistration.class);
            RequestData requestData = realm().createObject(RequestData.class);
            requestData.setType("user");
            requestData.setAttributes(requestAttributes);

            requestUserRegistration1.setData(requestData);
        }else{
            requestUserRegistration.getData().getAttributes().setFirstName(firstName);
            requestUserRegistration.getData().getAttributes().setLastName(lastName);
        }
        realm().commitTransaction();
    }

    public RequestUserRegistration getRequestUserRegistration() {
        return realm().where(RequestUserRegistration.class).findFirst();
    }

    /**
     * Detached copy of the draft; it expects the draft to exist, because the findFirst result goes
     * straight into copyFromRealm.
     */
    public RequestUserRegistration getRawRequestUserRegistration() {
        return realm().copyFromRealm(getRequestUserRegistration());
    }


    /**
     * Like the setters that follow, it runs synchronously on the caller's thread. It requires
     * saveRequestNames to have created the draft, since the chain is dereferenced without null
     * checks.
     */
    public void saveRequestBirthday(String birthday){
        realm().beginTransaction();
            getRequestUserRegistration().getData().getAttributes().setBirthday(birthday);
        realm().commitTransaction();
    }


    public void saveRequestGender(String gender){
        realm().beginTransaction();
            getRequestUserRegistration().getData().getAttributes().setGender(gender);
        realm().commitTransaction();
    }

    public void saveZipCode(String zipcode){
        realm().beginTransaction();
             getRequestUserRegistration().getData().getAttributes().setZipcode(zipcode);
        realm().commitTransaction();
    }

    public void saveEmail(String email){
        realm().beginTransaction();
             getRequestUserRegistration().getData().getAttributes().setEmail(email);
        realm().commitTransaction();
    }

    public void saveRequestPhoneNumber(String phoneNumber){
        realm().beginTransaction();
            // The phone number is stored on RequestData itself, not on its attributes.
            getRequestUserRegistration().getData().setPhone(phoneNumber);
        realm().commitTransaction();
    }

    /**
     * Chats are keyed by station id. The first save stores the response's meta and messages. Later
     * saves append only the messages and leave the stored meta unchanged. Incoming messages are
     * not checked against ones already stored.
     */
    public void saveChatMessage(ApiResponseMessages apiResponseMessages ,String stationId) {
        realm().executeTransactionAsync(r -> {
            // ❌ لا نمسح الرسائل القديمة
            ApiResponseMessages chatMessages = r.where(ApiResponseMessages.class)
                    .equalTo("id", stationId)
                    .findFirst();

            if (chatMessages == null) {
                ApiResponseMessages newChat = new ApiResponseMessages();
                newChat.setId(stationId);
                newChat.setMeta(apiResponseMessages.getMeta());

                RealmList<Message> messages = new RealmList<>();
                // These messages are plain objects; copyToRealmOrUpdate below copies them along
                // with the new chat.
                messages.addAll(apiResponseMessages.getMessages());
                newChat.setMessages(messages);

                r.copyToRealmOrUpdate(newChat);
            } else {
                // نضيف الرسائل الواردة إلى الشات الموجود
                for (Message msg : apiResponseMessages.getMessages()) {
                    // Each message is copied in on its own and appended after the stored ones.
                    chatMessages.getMessages().add(r.copyToRealm(msg));
                }
            }
        });
    }

    /**
     * Places the message at index 0, ahead of the stored ones, whereas saveChatMessage appends at
     * the end.
     */
    public void saveSingleMessage(Message message, String stationId) {
        realm().executeTransactionAsync(r -> {
            ApiResponseMessages chat = r.where(ApiResponseMessages.class)
                    .equalTo("id", stationId)
                    .findFirst();

            // The chat must already exist and hold at least one message; otherwise nothing is
            // stored.
            if (chat != null && !chat.getMessages().isEmpty()) {
                chat.getMessages().add(0, r.copyToRealm(message));
            }
        });
    }

    /**
     * The list is kept under the fixed id "EventsList". Only the first save writes it; a later
     * response is ignored until deleteEventsList removes the stored one.
     */
    public void saveEventsList(ApiResponseEventsList apiResponseGetEvent) {
        realm().executeTransactionAsync(r -> {
            ApiResponseEventsList eventsList = r.where(ApiResponseEventsList.class)
                    .equalTo("id", "EventsList")
                    .findFirst();

            if (eventsList == null) {
                ApiResponseEventsList newEventsList = new ApiResponseEventsList();
                newEventsList.setId("EventsList");
                newEventsList.setMeta(apiResponseGetEvent.getMeta());
                RealmList<Event> events = new RealmList<>();
                events.addAll(apiResponseGetEvent.getEvents());
                newEventsList.setEvents(events);
                r.copyToRealmOrUpdate(newEventsList);
            }
        });
    }

    /**
     * Uses the same write-once pattern: an existing pin for this id is kept, so
     * deleteAllPinMessages must run before a new pin can replace it.
     */
    public void savePinMessage(PinMessageResponse pinMessageResponse , String id) {
        realm().executeTransactionAsync(r -> {
            PinMessageResponse pinMessage = r.where(PinMessageResponse.class)
                    .equalTo("id", id)
                    .findFirst();

            if (pinMessage == null) {
                PinMessageResponse newPinMessage = new PinMessageResponse();
                newPinMessage.setId(id);
                newPinMessage.setData(pinMessageResponse.getData());
                r.copyToRealmOrUpdate(newPinMessage);
            }
        });
    }

    public PinMessageResponse getPinnedMessage(String id) {
        return realm().where(PinMessageResponse.class)
                .equalTo("id", id)
                .findFirst();
    }

    public void deleteAllPinMessages() {
        realm().executeTransactionAsync(r -> {
            RealmResults<PinMessageResponse> result = r.where(PinMessageResponse.class).findAll();
            result.deleteAllFromRealm();
        });
    }

    /**
     * Each save inserts the meta as a new object and upserts each data item. It then relinks both
     * to the poll stored under id, or creates that poll with id as its key.
     */
    public void savePollData(APIResponsePollInfo pollInfo, String id) {
        realm().executeTransactionAsync(r -> {
            // Save meta
            MetaPollInfo meta = r.copyToRealm(pollInfo.getMeta());

            // Save data
            RealmList<Datum> data = new RealmList<>();
            for (Datum datum : pollInfo.getData()) {
                data.add(r.copyToRealmOrUpdate(datum));
            }

            APIResponsePollInfo pollInfoToSave = r.where(APIResponsePollInfo.class)
                    .equalTo("id", id)
                    .findFirst();
            if (pollInfoToSave != null) {
                pollInfoToSave.setMeta(meta);
                pollInfoToSave.setData(data);
            } else {
                pollInfoToSave = r.createObject(APIResponsePollInfo.class, id);
                pollInfoToSave.setMeta(meta);
                pollInfoToSave.setData(data);
            }
        });
    }

    /**
     * Synchronous. It replaces only the answers on the stored poll's meta; when no poll is stored
     * under id, nothing changes.
     */
    public void updateContestData(MetaMyAnswer metaMyAnswer, String id) {
        realm().executeTransaction(realm -> {

            APIResponsePollInfo contestData = realm.where(APIResponsePollInfo.class)
                    .equalTo("id", id)
                    .findFirst();

            if (contestData != null) {
                MetaPollInfo meta = contestData.getMeta();
                meta.setAnswers(metaMyAnswer.getAnswers());
                realm.copyToRealmOrUpdate(contestData);
            }
        });
    }

    /**
     * Clears both the polls and the stored answers in one async transaction.
     */
    public void deletePollData() {
        realm().executeTransactionAsync(r -> {
            RealmResults<APIResponsePollInfo> result = r.where(APIResponsePollInfo.class).findAll();
            result.deleteAllFromRealm();

            RealmResults<APIResponseGetMyAnswer> result2 = r.where(APIResponseGetMyAnswer.class).findAll();
            result2.deleteAllFromRealm();
        });
    }

    /**
     * Builds a plain record and upserts it by id, so an earlier answer for the same id is
     * replaced, including its data list.
     */
    public void savePollUserAnswer(APIResponseGetMyAnswer apiResponseGetMyAnswer, String id) {
        realm().executeTransactionAsync(r -> {

            APIResponseGetMyAnswer pollAnswer = new APIResponseGetMyAnswer();
            pollAnswer.setId(id);

            pollAnswer.setMeta(apiResponseGetMyAnswer.getMeta());
            RealmList<Datum_> datum = new RealmList<>();
            datum.addAll(apiResponseGetMyAnswer.getData());
            pollAnswer.setData(datum);

            r.copyToRealmOrUpdate(pollAnswer);
        });
    }

    /**
     * Has no id filter; this works because saveEventsList stores only the single "EventsList"
     * record.
     */
    public ApiResponseEventsList getEventsList() {
        return realm().where(ApiResponseEventsList.class)
                .findFirst();
    }

    public APIResponsePollInfo getPollData(String id) {
        return realm().where(APIResponsePollInfo.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Contest data is stored as poll info, so this runs the same query as getPollData.
     */
    public APIResponsePollInfo getContestData(String id) {
        return realm().where(APIResponsePollInfo.class)
                .equalTo("id", id)
                .findFirst();
    }

    public APIResponseGetMyAnswer getPollsAnswer(String id) {
        return realm().where(APIResponseGetMyAnswer.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Removes the chats of every station in one async transaction.
     */
    public void deleteChat() {
        realm().executeTransactionAsync(r -> {
            RealmResults<ApiResponseMessages> result = r.where(ApiResponseMessages.class).findAll();
            result.deleteAllFromRealm();
        });
    }

    public void deleteEventsList() {
        realm().executeTransactionAsync(r -> {
            RealmResults<ApiResponseEventsList> result = r.where(ApiResponseEventsList.class).findAll();
            result.deleteAllFromRealm();
        });
    }

    public ApiResponseMessages getChatMessages(String id) {
        return realm().where(ApiResponseMessages.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Runs two independent steps. The async transaction stores the account data and meta and
     * reports through onSuccess or onError. The token fetch starts at once and does not wait for
     * that transaction or depend on its outcome. It reads the JWT and username from the arguments,
     * not from the Realm.
     */
    public void saveUser(Context context, ApiResponseActivateData apiResponseActivateData,
                         ApiResponseActivateMeta apiResponseActivateMeta,
                         Realm.Transaction.OnSuccess onSuccess,
                         Realm.Transaction.OnError onError) {

        realm().executeTransactionAsync(r -> {
            r.copyToRealmOrUpdate(apiResponseActivateData);
            r.copyToRealmOrUpdate(apiResponseActivateMeta);
        }, onSuccess, onError);

        Task<String> task = FirebaseMessaging.getInstance()
                .getToken();
        task.addOnSuccessListener(token -> {
            if (!TextUtils.isEmpty(token)) {
                String username = apiResponseActivateData.getAttributes().getUsername();
                // Each '/' becomes '_' before the name is sent, so "a/b" is passed on as "a_b".
                if (username.contains("/")) {
                    username = username.replace('/', '_');
                }
                //Updating the TOKEN
                ApiManager.refreshToken(context, "JWT " + apiResponseActivateMeta.getJwt(), token, username);
            } else {
                Log.w("ContentValues", "token should not be null...");
            }
        });
    }

    /**
     * The stored account; isUserLoggedIn depends on this being non-null, and logout deletes it.
     */
    public ApiResponseActivateData getUser() {
        return realm().where(ApiResponseActivateData.class)
                .findFirst();
    }

    /**
     * Returns a detached copy of the first stored station, or null when there is none; the scoped
     * instance is closed on return.
     */
    public UsersMetadata getUserMetaData() {
        try (Realm r = Realm.getDefaultInstance()) {
            UsersMetadata user = r.where(UsersMetadata.class)
                    .findFirst();
            if (user != null) {
                return r.copyFromRealm(user);
            } else {
                return null;
            }

        }
    }

    public ApiResponseActivateMeta getUserMeta() {
        return realm().where(ApiResponseActivateMeta.class)
                .findFirst();
    }

    /**
     * The station saved under the "primary_station" preference is left as it is. For any other
     * station, the flag is written synchronously in a scoped instance, and an id that is not
     * stored changes nothing.
     */
    public void setFavorite(Context context, UsersMetadata usersMetadata, boolean status) {
        if (!PreferencesManager.getSharedPreferences(context).getString("primary_station", "").equals(usersMetadata.getId())) {
            try (Realm r = Realm.getDefaultInstance()) {
                r.executeTransaction(realm -> {
                    UsersMetadata usersMetadata1 = realm.where(UsersMetadata.class).equalTo("id", usersMetadata.getId()).findFirst();
                    if (usersMetadata1 != null) {
                        usersMetadata1.getAttributes().setFavorite(status);
                    }
                });
            }
        }
    }

    /**
     * Removes only the account data and meta; stations, chats, followings and the other stored
     * data stay.
     */
    public void logout() {
        realm().beginTransaction();
        realm().where(ApiResponseActivateData.class).findAll().deleteAllFromRealm();
        realm().where(ApiResponseActivateMeta.class).findAll().deleteAllFromRealm();
        realm().commitTransaction();
    }

    public boolean isUserLoggedIn() {
        return getUser() != null;
    }

    /**
     * Synchronous upsert, the same as updateUser(ApiResponseActivateData).
     */
    public void saveAccountSettingsData(ApiResponseActivateData apiResponseActivateData) {
        realm().beginTransaction();
        realm().copyToRealmOrUpdate(apiResponseActivateData);
        realm().commitTransaction();
    }

    /**
     * Same query as getUser.
     */
    public ApiResponseActivateData getAccountSettingsData() {
        return realm().where(ApiResponseActivateData.class)
                .findFirst();
    }

    /**
     * Returns a detached copy, or null for an unknown id; the scoped instance is closed on return.
     */
    public UsersMetadata getStationById(String stationId) {
        try (Realm r = Realm.getDefaultInstance()) {
            UsersMetadata user = r.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (user != null) {
                return r.copyFromRealm(user);
            } else {
                return null;
            }
        }
    }


    /**
     * Matches the username attribute exactly against the given value and returns a live object or
     * null.
     */
    public UsersMetadata getStationByEmail(String email) {
        return realm().where(UsersMetadata.class).equalTo("attributes.username", email).findFirst();
    }

    /**
     * Live results ordered oldest first by timestamp; getLastAudioEventByStationId sorts the other
     * way to get the newest.
     */
    public List<LocalAudioEvent> getEventsByStationId(String stationId) {
        return realm().where(LocalAudioEvent.class)
                .equalTo("stationId", stationId)
                .sort("timestamp", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Synchronous delete of every stored event for the station.
     */
    public void deleteEventsByStationId(String stationId) {
        realm().beginTransaction();
        realm().where(LocalAudioEvent.class)
                .equalTo("stationId", stationId)
                .findAll()
                .deleteAllFromRealm()
        ;
        realm().commitTransaction();
    }


    public void saveAudioEvent(LocalAudioEvent localAudioEvent) {
        realm().beginTransaction();
        realm().copyToRealmOrUpdate(localAudioEvent);
        realm().commitTransaction();
    }

    public LocalAudioEvent getLastAudioEventByStationId(String stationId) {
        return realm().where(LocalAudioEvent.class)
                .equalTo("stationId", stationId)
                .sort("timestamp", Sort.DESCENDING).findFirst();
    }


    /**
     * Synchronous upsert, so a reminder with the same key replaces the stored one.
     */
    public void saveEventReminder(EventReminder eventReminder) {
        realm().beginTransaction();
        realm().copyToRealmOrUpdate(eventReminder);
        realm().commitTransaction();
    }

    public EventReminder getEventReminder(String eventId) {
        return realm().where(EventReminder.class)
                .equalTo("eventId", eventId)
                .findFirst();
    }

    /**
     * Does nothing when no reminder exists for the id.
     */
    public void deleteEventReminder(String eventId) {
        EventReminder eventReminder = getEventReminder(eventId);
        if (eventReminder != null) {
            realm().beginTransaction();
            eventReminder.deleteFromRealm();
            realm().commitTransaction();
        }
    }

    public RealmResults<EventReminder> getAllEventReminders() {
        return realm().where(EventReminder.class).findAll();
    }

    /**
     * The reminder must be a managed object from this thread, such as one from getEventReminder;
     * only then does setting it inside the transaction save the change.
     */
    public void updateReminderTime(EventReminder eventReminder, long time) {
        realm().beginTransaction();
        eventReminder.setTime(time);
        realm().commitTransaction();
    }

    /**
     * A partial update: only the non-null fields of the request overwrite the stored account. It
     * expects a logged-in user, because the getUser() result is used without a check.
     */
    public void updateUser(RequestUpdateUserInfo requestUpdateUserInfo) {
        RequestUpdateUserInfo.Attributes updateAttr = requestUpdateUserInfo.getData().getAttributes();
        realm().beginTransaction();
        ApiResponseActivateData currentUser = getUser();
        if (updateAttr.getFirstName() != null) {
            currentUser.getAttributes().setFirstName(updateAttr.getFirstName());
        }
        if (updateAttr.getLastname() != null) {
            currentUser.getAttributes().setLastName(updateAttr.getLastname());
        }
        if (updateAttr.getBirthday() != null) {
            currentUser.getAttributes().setBirthday(updateAttr.getBirthday());
        }
        if (updateAttr.getAvatar() != null) {
            currentUser.getAttributes().setAvatar(updateAttr.getAvatar());
        }
        realm().commitTransaction();
    }

    public void updateUser(ApiResponseActivateData apiResponseActivateData) {
        realm().beginTransaction();
        realm().copyToRealmOrUpdate(apiResponseActivateData);
        realm().commitTransaction();
    }

    /**
     * Returns early when the event is already followed, so the stored record is not overwritten.
     */
    public void saveEventFollowing(EventFollowing eventFollowing) {
        if (isFollowingEvent(eventFollowing.getEventId())) {
            return;
        }
        realm().beginTransaction();
        realm().copyToRealmOrUpdate(eventFollowing);
        realm().commitTransaction();
    }


    /**
     * Event ids are stored as strings, so the int is converted first, for example 17 to "17".
     */
    public EventFollowing getEventFollowing(int eventId) {
        return realm().where(EventFollowing.class)
                .equalTo("eventId", String.valueOf(eventId))
                .findFirst();
    }


    public boolean isFollowingEvent(String eventId) {
        EventFollowing eventFollowing =  realm().where(EventFollowing.class)
                .equalTo("eventId", eventId)
                .findFirst();
        return eventFollowing != null;
    }

    public void deleteEventFollowing(int eventId) {
        EventFollowing eventFollowing = getEventFollowing(eventId);
        // A missing following is passed on as null, which the overload below ignores.
        deleteEventFollowing(eventFollowing);
    }

    public void deleteEventFollowing(EventFollowing eventFollowing) {
        if (eventFollowing != null) {
            realm().beginTransaction();
            eventFollowing.deleteFromRealm();
            realm().commitTransaction();
        }
    }

    public RealmResults<EventFollowing> getAllEventFollowings() {
        return realm().where(EventFollowing.class).findAll();
    }

    /**
     * Returns the new state: true when the event is now followed. The local record changes first
     * and the server call follows. The id must be a numeric string because the unfollow path
     * parses it, for example "17" to 17 and back to "17". A null argument returns false and
     * changes nothing.
     */
    public boolean toggleEventFollowing(Context context, EventFollowing eventFollowing) {
        if (eventFollowing != null) {
            if (isFollowingEvent(eventFollowing.getEventId())) {
                deleteEventFollowing(Integer.parseInt(eventFollowing.getEventId()));
                ApiManager.unsubscribeFromEvent(context, eventFollowing.getEventId());
                return false;
            } else {
                saveEventFollowing(eventFollowing);
                ApiManager.subscribeToEvent(context, eventFollowing.getEventId(), null);
                return true;
            }
        }
        return false;
    }

    public void clearEventFollowing(){
        realm().beginTransaction();
        // delete(Class) removes every stored following at once.
        realm().delete(EventFollowing.class);
        realm().commitTransaction();
    }


    /**
     * Only drops the cached wrapper; no Realm instance is closed here.
     */
    public void close() {
        realmManager = null;
    }

    /**
     * A single record keyed "language" holds the value. The lookup runs inside the transaction,
     * and createObject with that key already adds the record to the Realm.
     */
    public void saveLanguage(String value) {

        realm().beginTransaction();
        LanguageValueData realmObj = realm().where(LanguageValueData.class).equalTo("id", "language").findFirst();
        if (realmObj != null) {
            realmObj.setStringValue(value);
        } else {
            LanguageValueData obj = realm().createObject(LanguageValueData.class, "language");
            obj.setStringValue(value);
            realm().copyToRealmOrUpdate(obj);
        }
        realm().commitTransaction();
    }

    /**
     * Returns null when no language has been saved.
     */
    public String getStringValue() {
        LanguageValueData obj = realm().where(LanguageValueData.class).equalTo("id", "language").findFirst();
        if (obj != null) {
            return obj.getStringValue();
        }
        return null;
    }

    /**
     * Synchronous, and unlike savePodcastChannels it clears channels and episodes for every
     * station.
     */
    public void clearAllPodcastData() {
        realm().executeTransaction(r -> {
            r.delete(PodcastChannel.class);
            r.delete(PodcastEpisode.class);
        });
    }

}
