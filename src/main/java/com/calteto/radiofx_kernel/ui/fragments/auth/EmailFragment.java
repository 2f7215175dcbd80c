/*
 * Builds the email and zip form from arguments and hands both fields, with the token, to the
 * shared AuthPresenter instance. newInstance puts the token and the email into the arguments, and
 * onCreate reads them back after injection. onBindViews then turns the shared auth form into an
 * email field and a zip field, with the email filled in. A submit tap checks both fields before
 * passing them on. The fragment waits for no result; what happens after the sign-in is left to the
 * presenter.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAuthFormBinding;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.AuthPresenter;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * The last step of a Facebook sign-up: the email (filled in from the Facebook account) and the zip
 * code complete the account, then the sign-in runs with the Facebook token.
 */
public class EmailFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthFormBinding> {
    /**
     * Argument keys; newInstance writes them and onCreate reads them, so both must use the same
     * ones.
     */
    private static final String FACEBOOK_TOKEN = "FACEBOOK_TOKEN";
    private static final String EMAIL = "EMAIL";

    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Read once in onCreate; the token is used only at submit, and the email only fills the field.
     */
    private String token;
    private String email;

    /**
     * Values go into the arguments rather than fields, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static EmailFragment newInstance(String token, String email) {
        EmailFragment fragment = new EmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_TOKEN, token);
        bundle.putString(EMAIL, email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        // requireArguments throws if the fragment was built with the bare constructor instead of
        // newInstance.
        token = requireArguments().getString(FACEBOOK_TOKEN);
        email = requireArguments().getString(EMAIL);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authFormTitle.setText(R.string.enter_email_and_zip);
        binding.authFormFirstL.setHint(getString(R.string.email_label));
        binding.authFormFirst.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Only the starting text: the user may edit it, and submit reads the field, not this
        // value.
        binding.authFormFirst.setText(email);
        binding.authFormSecondL.setHint(getString(R.string.zip_code));
        // Plain text input, so the zip field takes letters as well as digits.
        binding.authFormSecond.setInputType(InputType.TYPE_CLASS_TEXT);
        binding.authFormSubmit.setText(R.string.submit);
        binding.authFormSubmit.setOnClickListener(view -> submitClick());
    }

    /**
     * Both fields are required; each empty one shows its own error.
     */
    private void submitClick() {
        // This local shadows the field, so from here on the typed text counts, not the argument.
        String email = binding.authFormFirst.getText().toString().trim();
        String zipCode = binding.authFormSecond.getText().toString().trim();
        // Both errors are set or cleared on every tap before the check, so a field fixed since the
        // last tap loses its old error; e.g. an empty email with zip "12345" marks only the email
        // and sends nothing.
        binding.authFormFirstL.setError(email.isEmpty() ? getString(R.string.field_cant_be_empty) : null);
        binding.authFormSecondL.setError(zipCode.isEmpty() ? getString(R.string.field_cant_be_empty) : null);
        if (!email.isEmpty() && !zipCode.isEmpty()) {
            // Trimmed values go to the presenter; this fragment does no navigation of its own.
            AuthPresenter.getInstance().loginWithFacebook(requireContext(), token, email, zipCode);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentAuthFormBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAuthFormBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
