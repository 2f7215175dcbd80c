/*
 * Static helpers that build and show AlertDialogs for network and API errors, permissions, chat
 * sign-in and bans, event reminders and confirmations, plus a duration formatter. Most plain
 * dialogs start from getDialog, which wraps the context in AlertDialogTheme and returns an unshown
 * builder for the caller to chain. Custom-layout dialogs are shown first and their buttons are
 * then looked up in the dialog window and wired to dismiss and to call the matching listener
 * interface. The only shared state is the static no-network dialog, which stops that dialog from
 * stacking across calls.
 */
package com.calteto.radiofx_kernel.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.DialogCustomLayoutBinding;
import com.calteto.radiofx_kernel.model.apiResponseError.APIError;
import com.calteto.radiofx_kernel.model.apiResponseError.APIResponseError;
import com.calteto.radiofx_kernel.rest.ErrorUtils;

import java.util.Objects;

import retrofit2.Response;

public class PopupUtils {

    /**
     * Shared by every caller of showNoNetworkError. It holds the last no-network dialog created,
     * whether or not it is still on screen.
     */
    private static AlertDialog noNetworkDialog;

    /**
     * Returns early for a missing, finishing or destroyed activity. A new dialog is built unless
     * the previous one is showing and its owner activity is still alive. If the owner is
     * finishing, a fresh dialog is created for the new activity.
     */
    public static void showNoNetworkError(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            Activity owner = noNetworkDialog.getOwnerActivity();
            if (owner != null && !owner.isFinishing() && !owner.isDestroyed()) {
                return;
            }
        }

        noNetworkDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        // Recording the owner lets the check above tell a live dialog from one left on a finishing
        // activity.
        noNetworkDialog.setOwnerActivity(activity);

        noNetworkDialog.show();
    }

    public static void showGenericError(Context context) {
        PopupUtils.getDialog(context).setTitle(R.string.error)
                .setMessage(R.string.something_went_wrong)
                .setPositiveButton(R.string.dismiss, null)
                .show();
    }

    /**
     * Shares the error title and dismiss button with showGenericError and differs only in the
     * too-many-attempts message.
     */
    public static void showCloudFlareError(Context context){
        getDialog(context).setTitle(R.string.error)
                .setMessage(R.string.too_many_attempts)
                .setPositiveButton(R.string.dismiss, null)
                .show();
    }

    /**
     * Success gives a green header, a checkmark icon and a green OK button. Failure uses the red
     * variants and an error icon. When success is true the OK handler casts the context to
     * Activity and finishes it, so callers passing success must supply an Activity.
     */
    public static void showCustomDialog(Context context, int title, String message, boolean success){

        DialogCustomLayoutBinding dialogCustomLayoutBinding = DialogCustomLayoutBinding.inflate(LayoutInflater.from(context));
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogCustomLayoutBinding.getRoot()).create();

        dialogCustomLayoutBinding.messageCustomDialog.setText(message);

        // Replaces the window's default background with a transparent one, so only the backgrounds
        // drawn by the inflated layout show.
        Objects.requireNonNull(alertDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (success){
            dialogCustomLayoutBinding.headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fx_apple_green));

            Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.checkmark);

            dialogCustomLayoutBinding.resultDialogImage.setImageDrawable(myIcon);

            dialogCustomLayoutBinding.buttonOk.setBackground(ContextCompat.getDrawable(context,R.drawable.custom_dialog_green));
            dialogCustomLayoutBinding.buttonOk.setTextColor(ContextCompat.getColor(context,R.color.fx_apple_green));

        } else{
            dialogCustomLayoutBinding.headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fx_recording_red));
            dialogCustomLayoutBinding.headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fx_recording_red));

            Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.baseline_error_outline_24);

            dialogCustomLayoutBinding.resultDialogImage.setImageDrawable(myIcon);

            dialogCustomLayoutBinding.buttonOk.setBackground(ContextCompat.getDrawable(context,R.drawable.custom_dialog_red));
            dialogCustomLayoutBinding.buttonOk.setTextColor(ContextCompat.getColor(context,R.color.fx_recording_red));
        }

        dialogCustomLayoutBinding.titleCustomDialog.setText(title);

        alertDialog.show();

        // OK always dismisses. On success it also finishes the hosting activity, and on failure
        // the screen underneath stays open.
        dialogCustomLayoutBinding.buttonOk.setOnClickListener(
                v -> {

                    if (success){
                        alertDialog.dismiss();
                        ((Activity) context).finish();
                    }
                    else{
                        alertDialog.dismiss();
                    }

                }
        );
    }

    /**
     * Parses the Retrofit error body through ErrorUtils and uses only the first entry. If both
     * title and detail are non-empty, they become the dialog's title and message. Otherwise status
     * 409 shows the already-registered text, and anything else, including an unparsable or empty
     * error, falls back to the generic error dialog.
     */
    public static void showErrors(Response<?> response, Context context) {
        APIResponseError error = ErrorUtils.parseError(context, response);

        if (isErrorPresent(error)) {
            APIError apiError = error.getErrors().get(0);
            if (!apiError.getTitle().isEmpty() && !apiError.getDetail().isEmpty()) {
                PopupUtils.getDialog(context).setTitle(apiError.getTitle())
                        .setMessage(apiError.getDetail())
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                if (apiError.getStatus() == 409) {
                    PopupUtils.getDialog(context).setTitle(context.getString(R.string.already_registered))
                            .setMessage(context.getString(R.string.phone_number_already_registered))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    showGenericError(context);
                }

            }
        } else {
            showGenericError(context);
        }
    }

    /**
     * Follows the same branches as showErrors, but when title and detail are both present it shows
     * only the detail, with no title.
     */
    public static void showErrorsMessage(Response<?> response, Context context) {
        APIResponseError error = ErrorUtils.parseError(context, response);

        if (isErrorPresent(error)) {
            APIError apiError = error.getErrors().get(0);
            if (!apiError.getTitle().isEmpty() && !apiError.getDetail().isEmpty()) {
                PopupUtils.getDialog(context)
                        .setMessage(apiError.getDetail())
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                if (apiError.getStatus() == 409) {
                    PopupUtils.getDialog(context).setTitle(context.getString(R.string.already_registered))
                            .setMessage(context.getString(R.string.phone_number_already_registered))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    showGenericError(context);
                }

            }
        } else {
            showGenericError(context);
        }
    }

    /**
     * Only builds; nothing appears until the caller calls show() on the chain.
     */
    public static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
    }

    /**
     * True only when the errors list exists, is non-empty and its first entry is non-null; callers then read
     * get(0).
     */
    private static boolean isErrorPresent(APIResponseError error) {
        return !(error == null || error.getErrors() == null || error.getErrors().isEmpty() || error.getErrors().get(0) == null);
    }

    /**
     * The dialog is created first but shown only when the activity is non-null and not destroyed.
     * Cancel just dismisses, and OK runs the supplied listener.
     */
    public static void showPermissionRationaleDialog(Activity activity, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog alertDialog = PopupUtils.getDialog(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        if (activity != null && !activity.isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Same as the rationale dialog without a cancel button, so OK is the only button.
     */
    public static void showPermissionDialog(Activity activity, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog alertDialog = PopupUtils.getDialog(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .create();

        if (activity != null && !activity.isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its close, sign-up or sign-in views.
     * These are looked up in the window after show(), once the layout is installed. Sign-up calls
     * the listener at once, while sign-in is posted 100 ms later on the current thread's Handler,
     * after the dismissal.
     */
    public static void showChatAuthDialog(Context context, ChatAuthDialogActionListener chatAuthDialogActionListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.layout_chat_auth_dialog)
                .setCancelable(false)
                .create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {

            View container = window.findViewById(R.id.close_container);
            container.setOnClickListener(view -> dialog.dismiss());

            View signUp = window.findViewById(R.id.sign_up);
            signUp.setOnClickListener(view -> {
                dialog.dismiss();
                chatAuthDialogActionListener.onSignUpClicked();
            });

            View signIn = window.findViewById(R.id.sign_in);
            signIn.setOnClickListener(view -> {
                dialog.dismiss();
                new Handler().postDelayed(chatAuthDialogActionListener::onSignInClicked, 100);

            });
        }
    }

    /**
     * Reuses the chat auth layout. It hides the close and sign-in views, puts the
     * join-the-conversation text in the view with id imageUrl, and relabels the sign-up view as
     * logout. Tapping logout dismisses the dialog and calls action.onSignUpClicked. With close
     * hidden and cancel disabled, logout is the only way out.
     */
    public static void showAuthenticationError(Context context, ChatAuth action) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.layout_chat_auth_dialog)
                .setCancelable(false)
                .create();
        dialog.show();

        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            TextView logout = (TextView) window.findViewById(R.id.sign_up);
            TextView loginMessage = (TextView) window.findViewById(R.id.imageUrl);
            TextView login = (TextView) window.findViewById(R.id.sign_in);
            View close = window.findViewById(R.id.close_container);

            close.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            loginMessage.setText(R.string.join_the_conversation);
            logout.setText(R.string.logout);

            logout.setOnClickListener(v -> {
                dialog.dismiss();
                action.onSignUpClicked();
            });
        }
    }

    /**
     * Receives the two sign-in choices from showChatAuthDialog. Each is called only after the
     * dialog is dismissed.
     */
    public interface ChatAuthDialogActionListener {
        void onSignUpClicked();

        void onSignInClicked();
    }

    /**
     * Single callback for the logout button in showAuthenticationError.
     */
    public interface ChatAuth {
        void onSignUpClicked();
    }

    /**
     * Close and OK only dismiss. Dispute dismisses and then calls onDisputeClicked.
     */
    public static void showChatBanDialog(Context context, ChatBanDialogActionListener chatBanDialogActionListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.layout_chat_ban_dialog)
                .setCancelable(false)
                .create();
        dialog.show();

        Window window = dialog.getWindow();

        View container = window.findViewById(R.id.close_container);
        container.setOnClickListener(view -> dialog.dismiss());

        View ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(view -> dialog.dismiss());

        View dispute = window.findViewById(R.id.dispute);
        dispute.setOnClickListener(view -> {
            dialog.dismiss();
            chatBanDialogActionListener.onDisputeClicked();
        });
    }

    public interface ChatBanDialogActionListener {
        void onDisputeClicked();
    }

    /**
     * Builds a non-cancelable reminder dialog with two spinners. Their choices are kept in
     * one-element arrays, because the listeners cannot reassign captured locals. Set passes the
     * current values to onSetClicked, while cancel and close only dismiss.
     */
    public static void showReminderDialog(Context context, String eventName, String eventTime, PopupUtils.ReminderDialogActionListener reminderDialogActionListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.layout_event_reminder_dialog)
                .setCancelable(false)
                .create();
        dialog.show();

        Window window = dialog.getWindow();


        Spinner timeSpinner = window.findViewById(R.id.time_spinner);
        ArrayAdapter<CharSequence> timeSpinnerAdapter = ArrayAdapter.createFromResource(context,
                R.array.reminder_array, android.R.layout.simple_spinner_item);
        timeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeSpinnerAdapter);

        // Starts at 15, matching the default selection set below, so the value is consistent
        // before any listener runs.
        int[] time = {15};
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selected item text in black

                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Positions map to 0, 5, 15 and 60; for example, picking the fourth entry stores
                // 60. Any position past 3 leaves the previous value unchanged.
                switch (pos) {
                    case 0: {
                        time[0] = 0;
                        break;
                    }
                    case 1: {
                        time[0] = 5;
                        break;
                    }
                    case 2: {
                        time[0] = 15;
                        break;
                    }
                    case 3: {
                        time[0] = 60;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 2 corresponds to the 15 already in time[0].
        timeSpinner.setSelection(2);

        Spinner frequencySpinner = window.findViewById(R.id.frequency_spinner);

        ArrayAdapter<CharSequence> frequencySpinnerAdapter = ArrayAdapter.createFromResource(context,
                R.array.frequency_array, android.R.layout.simple_spinner_item);
        frequencySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencySpinnerAdapter);

        int[] frequency = {0};

        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selected item text in black
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Unlike the time spinner, the raw position is passed on, so the third entry gives
                // 2.
                frequency[0] = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView eventNameLayout = window.findViewById(R.id.event_name);
        eventNameLayout.setText(eventName);

        TextView eventTimeLayout = window.findViewById(R.id.event_time);
        eventTimeLayout.setText(eventTime);


        View cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        View set = window.findViewById(R.id.set);
        set.setOnClickListener(view -> {
            dialog.dismiss();
            // Passes the values held when the button is pressed, which are the last ones the
            // spinner listeners wrote.
            reminderDialogActionListener.onSetClicked(time[0], frequency[0]);
        });

        View container = window.findViewById(R.id.close_container);
        container.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Two-button confirmation: logout runs the supplied listener, and cancel only dismisses.
     */
    public static void showLogoutOption(Context context, String logOutMessage, DialogInterface.OnClickListener clickListener) {
        PopupUtils.getDialog(context)
                .setMessage(logOutMessage)
                .setPositiveButton(R.string.logout, clickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Same pattern as showLogoutOption, with a dismiss label on the positive button.
     */
    public static void showDismissAlarm(Context context, String logOutMessage, DialogInterface.OnClickListener clickListener) {
        PopupUtils.getDialog(context)
                .setMessage(logOutMessage)
                .setPositiveButton(R.string.dismiss, clickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Same pattern, with a delete-account label on the positive button.
     */
    public static void showDeleteUserAccount(Context context, String deleteMessage, DialogInterface.OnClickListener clickListener) {
        PopupUtils.getDialog(context)
                .setMessage(deleteMessage)
                .setPositiveButton(R.string.delete_account, clickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The number is appended directly after the call-the-station text, with nothing added between
     * them.
     */
    public static void showCallPopup(Context context, String phoneNumber, DialogInterface.OnClickListener clickListener){
        PopupUtils.getDialog(context)
                .setMessage(context.getString(R.string.call_the_station) + phoneNumber)
                .setPositiveButton(R.string.call, clickListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The message joins three string resources and the app name, with spaces added only around the
     * app name. Any exception thrown while building or showing the dialog is printed and
     * swallowed, so the caller carries on.
     */
    public static void showNoBrowserPopup(Context context, String appName){
        String linkMessage = context.getString(R.string.could_not_find_browser) + context.getString(R.string.go_to) + " " + appName + " " + context.getString(R.string.view_information);

        try {
            getDialog(context)
                    .setTitle(R.string.sorry)
                    .setMessage(linkMessage)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Pluralizes only for values above 1, for example (0,1) gives "1 min", (0,45) gives "45 mins",
     * (2,0) gives "2 hours" and (1,30) gives "1 hour 30 mins". Zero for both, or any negative
     * value, falls to the last branch and gives "0 min".
     */
    public static String formatDuration(int hourDuration, int minuteDuration) {
        String duration = "";
        if (hourDuration == 0 && minuteDuration > 0) {
            duration = minuteDuration + " min" + (minuteDuration <= 1 ? "" : "s");
        } else if (hourDuration > 0 && minuteDuration == 0) {
            duration = hourDuration + " hour" + (hourDuration <= 1 ? "" : "s");
        } else if (hourDuration > 0 && minuteDuration > 0) {
            duration = hourDuration + " hour" + (hourDuration <= 1 ? "" : "s") + " " + minuteDuration + " min" + (minuteDuration <= 1 ? "" : "s");
        } else {
            duration = "0 min";
        }
        return duration;
    }

    /**
     * Receives the mapped reminder value and the raw frequency position from showReminderDialog.
     */
    public interface ReminderDialogActionListener {
        void onSetClicked(int time, int frequency);
    }
}
