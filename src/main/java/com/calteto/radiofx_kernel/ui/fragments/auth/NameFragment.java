/*
 * Collects the user's first and last name on a registration screen and moves on to the next
 * sign-up step. onBindViews sets the keyboard mode, renders the terms text as clickable links,
 * installs watchers that clear field errors while typing, and wires the next button.
 * nextButtonClick checks both fields, saves the names through RealmManager, and then either opens
 * the birthday screen or, for one specific package name, stores fixed birthday and gender values
 * and jumps straight to the phone number screen.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentRegistrationBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NameFragment extends BaseFragmentTwo<BasePresenter, FragmentRegistrationBinding> {

    @Override
    protected void onBindViews() {
        super.onBindViews();

        // Resize rather than pan when the keyboard shows, and do not show the keyboard when the
        // screen opens.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        binding.temsPrivacy.setText(Html.fromHtml(getString(R.string.terms_conds)));
        // LinkMovementMethod is what makes the links in the HTML text respond to taps; setText
        // alone only styles them.
        binding.temsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        setTextWatchers();

        binding.nextButton.setOnClickListener(view -> nextButtonClick());

    }

    public void nextButtonClick() {
        // Both fields are checked before acting, without stopping at the first failure, so an
        // empty first and last name show two errors at once.
        boolean isError = false;
        if (binding.firstName.getText().toString().isEmpty()) {
            binding.firstNameL.setErrorEnabled(true);
            binding.firstNameL.setError(getString(R.string.field_cant_be_empty));
            isError = true;
        } else {
            binding.firstNameL.setErrorEnabled(false);
        }
        if (binding.lastName.getText().toString().isEmpty()) {
            binding.lastNameL.setErrorEnabled(true);
            binding.lastNameL.setError(getString(R.string.field_cant_be_empty));
            isError = true;
        } else {
            binding.lastNameL.setErrorEnabled(false);
        }
        if (!isError) {
            // Names are saved only when both are non-empty; the text is stored as typed, and a
            // value of only spaces counts as filled.
            RealmManager.realmManager().saveRequestNames(binding.firstName.getText().toString(), binding.lastName.getText().toString());
            if (!requireContext().getPackageName().equals("com.radiofx.kcaa")) {
                NavigationManager.getInstance().showBirthDayFragment(requireActivity().getSupportFragmentManager());
            } else {
                // For this package the birthday and gender steps are skipped: the fixed date
                // 01-01-1900 is parsed as month-day-year and written as 1900-01-01, then gender
                // "other" is saved.
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    Date date = inputDateFormat.parse("01-01-1900");
                    if (date != null) {
                        String outputDate = outputDateFormat.format(date);
                        RealmManager.realmManager().saveRequestBirthday(outputDate);
                        RealmManager.realmManager().saveRequestGender("other");
                        NavigationManager.getInstance().showPhoneNumberFragment(requireActivity().getSupportFragmentManager());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    /**
     * Each watcher only hides its field's error once the field holds text; clearing the field
     * again does not bring the error back until the next button press.
     */
    private void setTextWatchers() {
        binding.firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    binding.firstNameL.setErrorEnabled(false);
                }
            }
        });
        binding.lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    binding.lastNameL.setErrorEnabled(false);
                }
            }
        });
    }


    @Override
    public FragmentRegistrationBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentRegistrationBinding.inflate(inflater, container, false);
    }
}
