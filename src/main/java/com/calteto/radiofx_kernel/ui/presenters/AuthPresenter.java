/*
 * Runs the Facebook sign-in request and reports the outcome to the attached AuthView. Every
 * failure ends in onLoginFailed: a failed response, a missing body, a failed save or a request
 * error.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.AuthView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Signs in with a Facebook token. The backend's user and token are kept in Realm; the view then
 * hears of the sign-in, or goes home when the sign-up's email step sent the email along.
 */
public class AuthPresenter extends BasePresenter<AuthView> {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static AuthPresenter instance;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static AuthPresenter getInstance() {
        if (instance == null) {
            instance = new AuthPresenter();
        }
        return instance;
    }

    @Override
    void terminate() {
        // clear disposes pending requests but leaves the composite usable for later logins;
        // without it a late answer would still run after detach.
        disposables.clear();
    }

    public void loginWithFacebook(Context context, String facebookToken, String email, String zipCode) {
        // The view may detach while the request runs, so each callback checks hasView first.
        if (hasView()) getView().showLoader();
        disposables.add(ApiManager.loginWithFacebook(context, facebookToken, email, zipCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ApiResponseActivate body = response.body();
                    if (!isResponseSuccessful(response) || body == null) {
                        onLoginFailed();
                        return;
                    }
                    RealmManager.realmManager().saveUser(context, body.getData(), body.getMeta(), () -> {
                        if (!hasView()) return;
                        getView().hideLoader();
                        // A non-null email means the sign-up's email step sent it, so the user
                        // goes straight home.
                        if (email != null) {
                            getView().sendToHomeScreen();
                        } else {
                            getView().onFacebookLoginSuccessful();
                        }
                    }, error -> onLoginFailed());
                }, error -> onLoginFailed()));
    }

    private void onLoginFailed() {
        if (!hasView()) return;
        getView().hideLoader();
        getView().onFacebookLoginFailed();
    }
}
