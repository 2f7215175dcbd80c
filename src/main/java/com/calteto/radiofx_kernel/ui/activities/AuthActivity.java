/*
 * Hosts the sign-in, sign-up and get-started screens and runs Facebook login for them. onCreate
 * initialises the Facebook SDK, injects the toggle, picks the first fragment from the launching
 * intent and registers the Facebook callback. A Facebook button sets flags and opens the login,
 * whose result returns through onActivityResult to the callback. The callback fetches the email,
 * then either lets AuthPresenter log in with the token or shows the email screen. The presenter
 * answers through onFacebookLoginSuccessful or onFacebookLoginFailed.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityAuthBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignInFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignUpFragment;
import com.calteto.radiofx_kernel.ui.presenters.AuthPresenter;
import com.calteto.radiofx_kernel.ui.views.AuthView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AuthActivity extends BaseActivityTwo<AuthPresenter, ActivityAuthBinding>
    implements SignUpFragment.SignUpInteractionListener, SignInFragment.SignInInteractionListener,
    LetsGetStartedFragment.GetStartedInteractionListener, AuthView {

  /**
   * Created by facebookCallBack and given every activity result in onActivityResult.
   */
  private CallbackManager callbackManager;
  private AlertDialog loadingIndicator;
  private String email;
  /**
   * Set only by onFacebookSignIn. When true, the fetched email goes straight to presenter login
   * instead of the email screen.
   */
  private boolean mIsClickedOnSignIn;
  private boolean shouldMakeApiCall;
  /**
   * Token from the last successful Facebook login, passed to the presenter or the email fragment
   * once the email arrives.
   */
  private String token;

  @Inject
  GlobalAppToggle mGlobalAppToggle;
  /**
   * Set by every Facebook entry point and read after a successful login to decide whether to open
   * home with a cleared stack.
   */
  private boolean mIsLetsGetStarted;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_auth;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Initialised before super.onCreate, which can restore fragments, so the SDK is ready for
    // them.
    FacebookSdk.sdkInitialize(getApplicationContext());
    super.onCreate(savedInstanceState);

    DaggerCore.getComponent().inject(this);

    NavigationManager navigationManager = NavigationManager.getInstance();
    Intent intent=getIntent();
    // Extras are checked in this order, so LOG_IN wins when several are present. With none of
    // them, the home screen is opened.
    if (intent.hasExtra("LOG_IN")){
      navigationManager.showLogInFragment(mFragmentManager);
    }else if(intent.hasExtra("SIGN_UP")){
      navigationManager.showSignUpFragmentNoBackStack(mFragmentManager);
    }else if(intent.hasExtra("GET_STARTED")) {
      navigationManager.showGetStatedFragment(mFragmentManager);
    }else {
      navigationManager.sendToHomeScreen(AuthActivity.this, mGlobalAppToggle.isSingleStation());
    }
    facebookCallBack();
  }

  /**
   * Creates a new CallbackManager on each call and registers it with the LoginManager singleton. A
   * cancel is ignored and an error is only logged; only success shows the loader.
   */
  private void facebookCallBack() {
    callbackManager = CallbackManager.Factory.create();
    // Callback registration
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            showLoader();
            token = loginResult.getAccessToken().getToken();
            getFacebookEmail(loginResult.getAccessToken());
          }

          @Override
          public void onCancel() {
          }

          @Override
          public void onError(FacebookException exception) {
            Log.e("StatckPrintError",""+exception.getMessage());
            exception.printStackTrace();
          }
        });
  }

  private void getFacebookEmail(AccessToken accessToken) {
    // A missing or expired token logs out and re-registers the callback, so the user must start
    // login again.
    if (accessToken == null || accessToken.isExpired()) {
      LoginManager.getInstance().logOut();
      facebookCallBack();
      return;
    }

    GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
      try {
        email = object.getString("email");

        // Either the remove-email-and-zipcode toggle or a sign-in tap logs in with the token
        // alone. Only a sign-up with the toggle off shows the email screen.
        if (mGlobalAppToggle.ismIsRemoveEmailZipcode()) {
          hideLoader();
          getPresenter().loginWithFacebook(AuthActivity.this, token, null, null);
        } else if (mIsClickedOnSignIn) {
          hideLoader();
          getPresenter().loginWithFacebook(AuthActivity.this, token, null, null);
        } else {
          hideLoader();
          NavigationManager.getInstance()
              .showEmailFragmentFacebook(getSupportFragmentManager(), token, email);
        }
      } catch (Exception e) {
        // JSON errors, such as a response without an email field, are only logged.
        Log.e("TAG", "getFacebookEmail: "+e.getMessage() );
        e.printStackTrace();
      }
    });

    Bundle parameters = new Bundle();
    parameters.putString("fields", "email");

    request.setParameters(parameters);
    request.executeAsync();
  }

  @Override
  public void onRadioFxSignUp() {
    NavigationManager.getInstance().showNameFragmentBackStack(mFragmentManager);
  }

  @Override
  public void onRadioFxSignIn() {
    NavigationManager.getInstance().showRequestTempPasswordFragment(mFragmentManager);
  }

  @Override
  public void onFacebookSignUp() {
    mIsLetsGetStarted = true;
    AnalyticsHelper.trackUserFacebookSignUp(this);
    loginWithFacebook();
  }

  @Override
  public void onFacebookSignUp(boolean isLetsGetStarted) {
    mIsLetsGetStarted = true;
    AnalyticsHelper.trackUserFacebookSignUp(this);
    loginWithFacebook();
  }

  @Override
  public void onFacebookSignIn() {
    mIsLetsGetStarted = true;
    mIsClickedOnSignIn = true;
    AnalyticsHelper.trackUserFacebookSignIn(this);
    loginWithFacebook();
  }

  /**
   * Logging out first drops any cached Facebook session, so the login runs again with the email
   * and public_profile permissions.
   */
  private void loginWithFacebook() {
    LoginManager.getInstance().logOut();
    List<String> permissionNeeds = new ArrayList<>(2);
    permissionNeeds.add("email");
    permissionNeeds.add("public_profile");
    LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // This forwarding is how the Facebook result reaches the callback registered in
    // facebookCallBack.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onFacebookLoginSuccessful() {
    PreferencesManager.setCompletedTutorial(this);
    AnalyticsHelper.formEventEngUser("Engaged Listeners", "Logged In");
    AnalyticsHelper.formEventTotalActvity("Total Activity", "Total logins");
    AnalyticsHelper.trackUserLogIn(AuthActivity.this);
    // Home opens with a cleared stack only when a Facebook flow began here and no chat screen is
    // flagged. In every case the activity calls Utils.setSocketAndOtherApiCallNull and finishes.
    if(mIsLetsGetStarted && !PreferencesManager.isChatFragment(this)) {
      setResult(RESULT_OK);
      NavigationManager.getInstance().sendToClearStackHomeActivity(AuthActivity.this, mGlobalAppToggle.isSingleStation());
    }
    Utils.setSocketAndOtherApiCallNull();
    finish();
  }

  @Override public void onFacebookLoginFailed() {
    hideLoader();
    Toast.makeText(this, getString(R.string.failed_tol_login_through_facebook), Toast.LENGTH_SHORT)
        .show();
  }

  @Override public void sendToHomeScreen(){
    PreferencesManager.setCompletedTutorial(this);
    NavigationManager.getInstance().sendToClearStackHomeActivity(AuthActivity.this, mGlobalAppToggle.isSingleStation());
    finish();
  }
  @Override
  public void onResume() {
    super.onResume();
    if (shouldMakeApiCall) {
      shouldMakeApiCall =false;
        }
    }

  @Override public ActivityAuthBinding getViewBinding() {
    return ActivityAuthBinding.inflate(getLayoutInflater());
  }

  @Override protected AuthPresenter createPresenter() {
    // Returns the shared AuthPresenter instance rather than building a new one.
    return AuthPresenter.getInstance();
  }

  @Override
  public void showLoader() {
    // The dialog is built once, with a transparent window background, and the user cannot cancel
    // it. Later calls only show it if it is hidden.
    if (loadingIndicator == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(R.layout.loading_indicator_view);
      builder.setCancelable(false);
      loadingIndicator = builder.create();
      loadingIndicator.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    if (!loadingIndicator.isShowing()) loadingIndicator.show();
  }

  @Override
  public void hideLoader() {
    // Does nothing if the dialog was never built or is already hidden.
    if (loadingIndicator != null && loadingIndicator.isShowing()) loadingIndicator.dismiss();
  }


  @Override
  protected void onDestroy() {
    callbackManager=null;
    // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
    hideLoader();
    super.onDestroy();
  }
}
