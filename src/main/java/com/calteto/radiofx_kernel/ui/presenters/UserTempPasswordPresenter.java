/*
 * Runs the two backend calls of phone sign-in, requestTempPassword and then useCode, through one
 * shared, lazily created presenter. Each result is observed on the main thread. A failed response
 * shows its errors, a network failure shows a generic error, and only a success reaches the view,
 * and only while hasView holds. useCode stores the signed-in user before moving the view on.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.UserTempPasswordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sign-in by phone: asks the backend to send a temporary code to the number, and signs in with
 * the code the user types. The backend's errors (e.g. a wrong code) are shown as dialogs.
 */
public class UserTempPasswordPresenter extends BasePresenter<UserTempPasswordView> {

    /**
     * Shared by every caller of getInstance, so its disposables outlive any one screen.
     */
    private static UserTempPasswordPresenter instance;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static UserTempPasswordPresenter getInstance() {
        if (instance == null) {
            instance = new UserTempPasswordPresenter();
        }
        return instance;
    }

    @Override
    void terminate() {
        // clear, unlike dispose, disposes the pending calls but keeps the container usable. This
        // lets the shared instance take new calls after terminate.
        disposables.clear();
    }

    public void requestTempPassword(Context context, String phone) {
        disposables.add(ApiManager.requestTempPassword(context, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Error popups use the passed context, not the view, so they are shown whether
                    // or not hasView holds.
                    if (!isResponseSuccessful(response)) {
                        PopupUtils.showErrors(response, context);
                    } else if (hasView()) {
                        getView().onNewCodeSent();
                    }
                }, error -> PopupUtils.showGenericError(context)));
    }

    public void useCode(Context context, String phone, String code) {
        disposables.add(ApiManager.useTempPassword(context, phone, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ApiResponseActivate body = response.body();
                    // A successful response with no body is handled as a failure, because saveUser
                    // needs its data and meta.
                    if (!isResponseSuccessful(response) || body == null) {
                        PopupUtils.showErrors(response, context);
                        return;
                    }
                    // The view moves on only from saveUser's success callback, so the home screen
                    // is opened only after the user is stored. The phone given to useCode is
                    // handed on unchanged.
                    RealmManager.realmManager().saveUser(context, body.getData(), body.getMeta(), () -> {
                        if (hasView()) getView().sendToHomeScreen(phone);
                    }, error -> PopupUtils.showGenericError(context));
                }, error -> PopupUtils.showGenericError(context)));
    }
}
