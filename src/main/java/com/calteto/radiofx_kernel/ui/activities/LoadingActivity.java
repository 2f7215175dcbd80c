/*
 * Entry screen that sets the app locale, asks the server for the station user list and routes to
 * the next screen. onCreate installs the splash screen, injects the toggle, applies the stored or
 * default language, records any media-play-from-search query and may start a background
 * advertising-ID lookup. Each post-resume schedules setUserToNextScreen, whose single Rx request,
 * held in mDisposable, feeds handleUserData: single-station mode saves the users and picks home,
 * get-started or tutorial, multi-station mode picks home or tutorial, and failures open an error
 * dialog. Any pending voice query is then forwarded to RadioService.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.core.splashscreen.SplashScreen;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityLoadingBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.ui.views.BaseView;
import com.calteto.radiofx_kernel.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmList;

import javax.inject.Inject;

import retrofit2.Response;

public class LoadingActivity extends BaseActivityTwo<BasePresenter<BaseView>, ActivityLoadingBinding> {

	@Inject
	GlobalAppToggle mGlobalAppToggle;
	private Disposable mDisposable;
	private AlertDialog alertDialog;
	/**
	 * Written from a background thread by fetchAdIdAsync; it keeps its initial value until that
	 * lookup succeeds.
	 */
	public static String getAdId = "";
	/**
	 * Set by captureVoiceSearchQuery and cleared by dispatchPendingVoiceQuery; null means nothing
	 * to forward, while an empty string still counts as a query.
	 */
	private String mPendingVoiceQuery;
	private Bundle mPendingVoiceExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate, as the SplashScreen API requires.
		SplashScreen.installSplashScreen(this);

		// Injected before super.onCreate, so the toggle is already set while the base-class
		// onCreate runs.
		DaggerCore.getComponent().inject(this);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		super.onCreate(savedInstanceState);

		// Black background for this app package
		if (getPackageName().equals("com.pivotradio.mtttot"))
			((ActivityLoadingBinding) binding).activityLoading.setBackgroundColor(Color.BLACK);

		setupLanguage();
		captureVoiceSearchQuery(getIntent());

		// The isFinishing check skips the lookup when the activity is already closing.
		if (mGlobalAppToggle.ismIsGaid_Requirement() && !isFinishing()) {
			fetchAdIdAsync();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch one.
		setIntent(intent);
		captureVoiceSearchQuery(intent);
	}

	private void captureVoiceSearchQuery(Intent intent) {
		if (intent == null) {
			return;
		}
		// Other actions leave an earlier pending query as it was; a second search intent
		// overwrites it.
		if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(intent.getAction())) {
			mPendingVoiceQuery = intent.getStringExtra(SearchManager.QUERY);
			if (mPendingVoiceQuery == null) {
				mPendingVoiceQuery = "";
			}
			// All extras are kept, so the service receives the rest of the search data along with
			// the query.
			mPendingVoiceExtras = intent.getExtras();
		}
	}

	private void dispatchPendingVoiceQuery() {
		if (mPendingVoiceQuery == null) {
			return;
		}
		Intent serviceIntent = new Intent(this, RadioService.class);
		if (mPendingVoiceExtras != null) {
			serviceIntent.putExtras(mPendingVoiceExtras);
		}
		// Put after the copied extras, so it replaces any extra with the same key.
		serviceIntent.putExtra("extra_voice_query", mPendingVoiceQuery);
		// Cleared before the service starts, so a failed start is logged once and never retried
		// with the same query.
		mPendingVoiceQuery = null;
		mPendingVoiceExtras = null;
		try {
			// startService can throw, for example IllegalStateException when a background start is
			// not allowed; the exception is logged and routing carries on.
			startService(serviceIntent);
		} catch (Exception e) {
			Log.e("LoadingActivity", "Unable to start RadioService for voice query", e);
		}
	}

	private void setupLogo() {
		try {
			String packageName = LibCore.getCore().getAppId();
			PackageManager manager = getPackageManager();
			// Resources come from the package that getAppId names; if that package is missing,
			// NameNotFoundException is swallowed and the logo keeps what the layout set.
			Resources resources = manager.getResourcesForApplication(packageName);
			int resId = resources.getIdentifier("small_logo", "drawable", packageName);

			// The image is bounded to 600 by 600, scaled to fit inside those bounds and shown
			// without animation.
			Glide.with(context).load(resId).apply(new RequestOptions().override(600, 600).downsample(DownsampleStrategy.CENTER_INSIDE).dontAnimate()).into(((ActivityLoadingBinding) binding).logo);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	private void setupLanguage() {
		String langFromDatabase = RealmManager.realmManager().getStringValue();
		// A stored language always wins; only a launch without one falls through to the package or
		// device defaults, and every branch below saves its choice.
		if (langFromDatabase != null) {
			setLocale(langFromDatabase);
		} else {
			String packageName = getApplicationContext().getPackageName();

			// Two specific package names get a fixed locale instead of the device one.
			if (packageName.equals("com.radiofx.cfak")) {
				saveAndSetLocale("fr-CA");
			} else if (packageName.equals("com.radiofx.acustik")) {
				saveAndSetLocale("es");
			} else {
				setLocaleFromDeviceDefault();
			}
		}
	}

	private void saveAndSetLocale(String locale) {
		setLocale(locale);
		RealmManager.realmManager().saveLanguage(locale);
	}

	private void setLocaleFromDeviceDefault() {
		String[] availableLocales = getResources().getStringArray(R.array.language_value);
		// Only the language subtag is compared: a device set to fr-CA yields "fr", which matches
		// an array entry "fr" but not "fr-CA".
		String deviceLocale = getResources().getConfiguration().getLocales().get(0).getLanguage();

		for (String locale : availableLocales) {
			if (locale.equals(deviceLocale)) {
				saveAndSetLocale(deviceLocale);
				return;
			}
		}

		// With no match the first entry is used, so language_value must not be empty.
		saveAndSetLocale(availableLocales[0]);
	}


	private void setLocale(String lang) {
		// Applies app-wide; forLanguageTags accepts a comma-separated tag list, and a changed
		// locale can make AppCompat recreate running activities.
		AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Routing runs 100 ms after every post-resume; a new request starts only when none has
		// been started yet or the previous one failed.
		new Handler(getMainLooper()).postDelayed(this::setUserToNextScreen, 100);
	}

	private void setUserToNextScreen() {
		// The field doubles as a started flag: after a success it stays set, so later resumes do
		// nothing, while the error handler resets it so the next resume retries.
		if (mDisposable != null) {
			return;
		}
		// Temporary data and the podcast play state are reset before any routing happens.
		TempDataHolder.getInstance().clearAll();
		PreferencesManager.setPodcastPlayPause(this, false);
		mDisposable = ApiManager.getUsers(this, 0, 100, "", mGlobalAppToggle.isSingleStation())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess(response -> {
					if (!response.isSuccessful() || (response.body() == null || response.body().getData().isEmpty())) {
						// 500, 502, 503 and 404 count as service down; any other code, including a
						// 200 with an empty data list, gets the unsupported-data message.
						switch (response.code()) {
							case 502:
							case 404:
							case 503:
							case 500:
								showErrorDialog(R.string.service_is_down);
								break;
							default:
								showErrorDialog(R.string.not_supported_station_data);
								break;
						}
					}
				})
				.subscribe(this::handleUserData, error -> {
					// Only transport or parsing errors arrive here; HTTP error codes come as a
					// Response through the success path. handleUserData does not run on this path,
					// so a pending voice query stays pending until a later response.
					mDisposable = null;
					PopupUtils.showNoNetworkError(this);
				});
	}

	private void handleUserData(Response<ApiResponseUsers> response) {
		PreferencesManager.setChatFragment(this, false);

		if (mGlobalAppToggle.isSingleStation()) {
			if (response.isSuccessful() && response.body() != null && !response.body().getData().isEmpty()) {
				handleSingleStation(response);
			}
		} else {
			if (response.isSuccessful() && response.body() != null && !response.body().getData().isEmpty()) {
				// Both flags are set before navigation, so the next screen already sees them.
				mGlobalAppToggle.setmIsFavTabEnabled(true);
				mGlobalAppToggle.setmIsAutoPlayMenuItemEnabled(true);
				goToMultiStation();
			} else {
				switch (response.code()) {
					case 502:
					case 404:
					case 503:
					case 500:
						showErrorDialog(R.string.service_is_down);
						break;
					default:
						showErrorDialog(R.string.not_supported_station_data);
						break;
				}
			}
		}
		// Runs after every response, good or bad, so a pending voice query reaches the service
		// even while an error dialog is open.
		dispatchPendingVoiceQuery();
	}

	private void handleSingleStation(Response<ApiResponseUsers> response) {
		ApiResponseUsers body = response.body();
		if (body != null && body.getData() != null && !body.getData().isEmpty()) {
			RealmList<UsersMetadata> users = body.getData();
			// The whole list is saved, but only the first user's attributes drive the ad settings.
			UsersMetadata data = users.get(0);
			if (data != null) {
				RealmManager.realmManager().saveUsers(users);
				Attributes attr = data.getAttributes();
				if (attr != null) {
					// When isEnableAudioAds is true, setMIsAdsEnable is switched off; when it is
					// false the toggle keeps its value.
					if (attr.isEnableAudioAds()) {
						mGlobalAppToggle.setMIsAdsEnable(false);
					}
					// When banners exist, the try-once and completed flags, the rotation position,
					// the counter and the remaining time are all reset, so playback starts over.
					if (attr.getAds() != null && !attr.getAds().getBanners().isEmpty()) {
						PreferencesManager.setTryOnce(this, false);
						PreferencesManager.setCompletedBannersPlay(this, false);
						mGlobalAppToggle.setPosition(0);
						mGlobalAppToggle.setCounter(0);
						Utils.timeLeft = 0;
					}
				}

				PreferencesManager.setVideoPlayCompleted(this, false);
				PreferencesManager.getSharedPreferences(this).edit().putBoolean("auto_play", true).apply();

				// Home is reached when the tutorial is done or onboarding is disabled; otherwise
				// get-started or tutorial is chosen, and only while the activity is not finishing.
				if (PreferencesManager.isTutorialCompleted(this) || mGlobalAppToggle.ismIsOnboardingScreenDisable()) {
					NavigationManager.getInstance().sendToHomeScreen(this, mGlobalAppToggle.isSingleStation());
				} else if (!isFinishing()) {
					if (PreferencesManager.isShowLetsStarted(this)) {
						NavigationManager.getInstance().sendToGetStarted(this);
					} else {
						NavigationManager.getInstance().sendToTutorial(this);
					}
				}
			}
		}
	}

	private void showErrorDialog(int msg) {
		// No dialog is shown while finishing or while one is already showing. The only button
		// closes the activity.
		if (!isFinishing() && (alertDialog == null || !alertDialog.isShowing())) {
			// Stored so that onDestroy can dismiss it and the next call can check isShowing.
			alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
					.setTitle(R.string.error)
					.setMessage(msg)
					.setPositiveButton(R.string.close_the_app, (dialog, which) -> {
						dialog.dismiss();
						finish();
					}).create();
			alertDialog.show();
		}
	}

	private void goToMultiStation() {
		// Unlike the single-station path, this checks only tutorial completion, not the onboarding
		// toggle or the get-started flag, and navigates after 100 ms.
		new Handler(getMainLooper()).postDelayed(() -> {
			if (PreferencesManager.isTutorialCompleted(this)) {
				NavigationManager.getInstance().sendToHomeScreen(this, mGlobalAppToggle.isSingleStation());
			} else {
				NavigationManager.getInstance().sendToTutorial(this);
			}
		}, 100);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_loading;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disposing keeps the request's callbacks from running against a destroyed activity.
		if (mDisposable != null && !mDisposable.isDisposed())
			mDisposable.dispose();

		// A dialog still showing is dismissed here, so its window does not outlive the activity.
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
	}

	@Override
	protected BasePresenter<BaseView> createPresenter() {
		return null;
	}

	@Override
	public ActivityLoadingBinding getViewBinding() {
		return ActivityLoadingBinding.inflate(getLayoutInflater());
	}

	private void fetchAdIdAsync() {
		// AdvertisingIdClient blocks and must not be called on the main thread, so the lookup runs
		// on AsyncTask's executor.
		AsyncTask.execute(() -> {
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
				getAdId = adInfo.getId();
			} catch (Exception e) {
				// Ignore: getAdId keeps its previous value
			}
		});
	}
}
