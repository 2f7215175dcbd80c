/*
 * Dialog offering to pin a home-screen shortcut for the station stored as primary. onCreateView
 * reads the "primary_station" id from preferences, loads the station through RealmManager and
 * fills the prompt and logo. It highlights the right selector if "shortcut_station" already holds
 * this station's name, and the left one otherwise. Tapping the logo starts DownloadLogoTask, which
 * fetches the logo URL with OkHttp on a background thread into a "<name>.png" file in the app's
 * files directory. Back on the main thread, if the download succeeded and the dialog is still
 * resumed, the task asks ShortcutManager to pin a shortcut that opens LoadingActivity and saves
 * the station name under "shortcut_station". The static activityVisible flag, set in onResume and
 * cleared in onPause, is how the task tells whether the dialog is still showing.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityPrimaryStationShortcutDialogBinding;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PrimaryStationShortcutDialogActivity extends DialogFragment {

    /**
     * Copied from the station by getPrimaryStation on the main thread and read later by
     * DownloadLogoTask on its background thread; stationName also names the saved file.
     */
    String stationLogoUrl;
    String stationName;
    ActivityPrimaryStationShortcutDialogBinding binding;
    UsersMetadata station;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showDialog() {}

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Static, so one flag serves every instance of this dialog; it reflects whichever instance
     * last resumed or paused.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = ActivityPrimaryStationShortcutDialogBinding.inflate(inflater, container, false);

        // Must run first, because it sets station, which the following lines dereference.
        getPrimaryStation();
        binding.selectStationTv.setText(getString(R.string.select_station_text, station.getAttributes().getStationName()));

        // Compares station names, not ids. The empty default means no shortcut was recorded yet
        // and takes the else branch. For example, a stored name equal to this station's name shows
        // the right icon and colors the right selector blue and the left one gray.
        if (PreferencesManager.getSharedPreferences(getContext()).getString("shortcut_station", "").equals(station.getAttributes().getStationName())) {
            binding.currentHsIconRight.setVisibility(View.VISIBLE);
            binding.rightSelector.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_button_shape_blue));
            binding.leftSelector.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_button_shape_gray));
        } else {
            binding.currentHsIconLeft.setVisibility(View.VISIBLE);
            binding.leftSelector.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_button_shape_blue));
            binding.rightSelector.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_button_shape_gray));
        }

        int resId;
        // Maps ids to bundled drawables, as the confirmation screen does, but with its own list of
        // ids. Bundled drawables load through the context. The default branch loads the remote
        // logo through Glide.with(this), which ties that request to this fragment's lifecycle.
        switch (station.getId()) {
            case "Hot Classic":
                resId = requireContext().getResources()
                        .getIdentifier("hot_classic", "drawable",
                                requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resId)
                        .into(binding.primaryStationIv);
                break;
            case "HOT ROCK":
                Glide.with(requireContext())
                        .load(R.drawable.rock)
                        .into(binding.primaryStationIv);
                break;
            case "HOT GOLD":
                Glide.with(requireContext())
                        .load(requireContext().getResources()
                                .getIdentifier("gold", "drawable",
                                        requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "HOT EASY":
                Glide.with(requireContext())
                        .load(R.drawable.easy)
                        .into(binding.primaryStationIv);
                break;
            case "HOT CLUB":

                Glide.with(requireContext())
                        .load(R.drawable.club)
                        .into(binding.primaryStationIv);
                break;
            case "Route 650":
                Glide.with(requireContext())
                        .load(requireContext().getResources()
                                .getIdentifier("route", "drawable",
                                        requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "Legends of Country Radio":
                Glide.with(requireContext())
                        .load(requireContext().getResources()
                                .getIdentifier("legends_of_country", "drawable",
                                        requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "Hawaii\u2019s News & Sports":
                Glide.with(requireContext())
                        .load(requireContext().getResources()
                                .getIdentifier("the_new", "drawable",
                                        requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "106.1 The Buck HD-2":
                resId = requireContext().getResources()
                        .getIdentifier("buckhd_logo", "drawable",
                                requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resId)
                        .into(binding.primaryStationIv);
                break;
            case "TDUCK":
                resId = getResources()
                        .getIdentifier("tduck_logo", "drawable",
                                requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resId)
                        .into(binding.primaryStationIv);
                break;
            case "Hometown 3": case "Hometown 2": case "Hometown 1":
                resId = getResources()
                        .getIdentifier("small_logo", "drawable",
                                requireContext().getPackageName());
                Glide.with(requireContext())
                        .load(resId)
                        .into(binding.primaryStationIv);
                break;
            case "HOT TREFFERS":
                Glide.with(requireContext())
                        .load(R.drawable.funk)
                        .into(binding.primaryStationIv);
                break;
            case "Opry 100 Radio":
                Glide.with(requireContext())
                        .load(requireContext().getResources()
                                .getIdentifier("opry_logo", "drawable",
                                        requireContext().getPackageName()))
                        .into(binding.primaryStationIv);
                break;
            case "KHKA Honolulu, HI":
                Glide.with(requireContext())
                        .load(R.drawable.cbs_logo)
                        .into(binding.primaryStationIv);
                break;
            default:
                // The launcher icon shows while the logo loads.
                Glide.with(this)
                        .load(station.getAttributes().getStationLogo())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(binding.primaryStationIv);

                break;
        }

        // The view is disabled right after the task starts, so further taps cannot start more
        // downloads; nothing in this class enables it again.
        binding.primaryStationIv.setOnClickListener(view -> {
            // getActivity() returns null once the fragment is detached; the task then skips
            // writing the file, and no shortcut follows.
            new DownloadLogoTask(getActivity()).execute();
            view.setEnabled(false);
        });
        // Not now only dismisses the dialog; no preference is written.
        binding.notNowButton.setOnClickListener(view -> dismiss());
        return binding.getRoot();
    }

    /**
     * An unset "primary_station" yields the empty-string default, which is passed to
     * getStationById as is.
     */
    private void getPrimaryStation() {
        String primaryStationId = PreferencesManager.getSharedPreferences(getContext()).getString("primary_station", "");
        station = RealmManager.realmManager().getStationById(primaryStationId);
        stationLogoUrl = station.getAttributes().getStationLogo();
        stationName = station.getAttributes().getStationName();
    }

    /**
     * An inner, non-static class, so it can read the dialog's stationLogoUrl and stationName and
     * call getContext() in onPostExecute. doInBackground runs off the main thread and
     * onPostExecute runs on it.
     */
    private class DownloadLogoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set only after the file has been fully written and closed; it is the gate checked in
         * onPostExecute.
         */
        boolean downloaded = false;
        Context context;
        File logoFile;

        public DownloadLogoTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(stationLogoUrl)
                    .build();

            try {
                // A blocking execute is fine here because doInBackground already runs on a worker
                // thread.
                Response response = client.newCall(request).execute();
                // A non-2xx response writes nothing. An exception from the call, the file step or
                // resolveLogoFile is caught below, so in each of these failures downloaded stays
                // false.
                if (response.isSuccessful()) {
                    // Save the logo to storage
                    if (context != null) {
                        logoFile = resolveLogoFile();
                        FileOutputStream outputStream = new FileOutputStream(logoFile);
                        // The whole body is read into memory and then written in one call.
                        outputStream.write(response.body().bytes());
                        outputStream.close();
                        response.close();
                        downloaded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Builds <stationName>.png under getFilesDir() and refuses any name whose canonical path
         * leaves that directory. For example, "../x" resolves to x beside the files directory,
         * fails the prefix test and throws, so no file is written; "Rock" gives files/Rock.png and
         * passes. The separator is appended so that a sibling directory whose name merely starts
         * with the same text cannot pass the prefix test.
         */
        private File resolveLogoFile() throws IOException {
            File base = context.getFilesDir();
            File file = new File(base, stationName + ".png");
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid logo file name: " + stationName);
            }
            return file;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Create and add the shortcut based on the saved logo on storage
            if (downloaded && isActivityVisible()) {
                addShortcut();
                // Saved through the dialog's getContext() whenever the download succeeded and the
                // dialog was resumed; it does not wait for the launcher's answer to the pin
                // request.
                PreferencesManager.getSharedPreferences(getContext()).edit().putString("shortcut_station", stationName).apply();
            }
        }

        private void addShortcut() {
            // Returns null if the saved file cannot be decoded as an image; the app icon stands in
            // then.
            Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getPath());

            // Create the shortcut intent
            Intent intent = new Intent(context, LoadingActivity.class);
            // ShortcutInfo requires its intent to carry an action, hence ACTION_MAIN; SINGLE_TOP
            // reuses LoadingActivity if it is already at the top of the task.
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Create a shortcut info object
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            // On launchers without pin support the method does nothing further and reports no
            // error.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // The id is fixed, so every request concerns the same shortcut. Its label is the
                // app name, not the station name, and its icon falls back to the launcher icon
                // when decoding gave null.
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(context, "my-shortcut")
                                .setShortLabel  (context.getString(R.string.app_name))
                                .setIcon(bitmap != null ? Icon.createWithBitmap(bitmap)
                                        : Icon.createWithResource(context, R.mipmap.ic_launcher))
                                .setIntent(intent)
                                .build();

                // Broadcast sent once the shortcut has been pinned
                Intent resultIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one
                // PendingIntent whose contents are replaced each time; FLAG_IMMUTABLE keeps
                // receivers from altering it.
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                        resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        successCallback.getIntentSender());
            }
        }

        /**
         * Scales so the longer side becomes maxSize while keeping the aspect ratio. For example,
         * 400x200 with maxSize 100 gives ratio 2.0 and a result of 100x50, and 200x400 gives ratio
         * 0.5 and 50x100. A square has ratio 1, takes the else branch and becomes maxSize on both
         * sides.
         */
        public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
            int width = image.getWidth();
            int height = image.getHeight();

            float bitmapRatio = (float)width / (float) height;
            if (bitmapRatio > 1) {
                width = maxSize;
                height = (int) (width / bitmapRatio);
            } else {
                height = maxSize;
                width = (int) (height * bitmapRatio);
            }
            return Bitmap.createScaledBitmap(image, width, height, true);
        }
    }
}
