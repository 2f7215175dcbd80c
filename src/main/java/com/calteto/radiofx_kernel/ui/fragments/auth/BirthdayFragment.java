package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentBirthdayBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registration step that collects the birthday as month, day and year. It is stored as
 * year-month-day, then the gender step follows.
 */
public class BirthdayFragment extends BaseFragmentTwo<BasePresenter, FragmentBirthdayBinding> {

    /**
     * What the name step stores for a build that asks no birthday.
     */
    private static final String NO_BIRTHDAY = "1900-01-01";

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.nextButton.setOnClickListener(view -> nextButtonClick());
        binding.preferNotToSay.setOnClickListener(view -> saveBirthday(NO_BIRTHDAY));
    }

    /**
     * Only a real date in the past is taken; anything else shows the error on the year field.
     */
    public void nextButtonClick() {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        inputDateFormat.setLenient(false);
        String text = binding.etMonth.getText() + "-" + binding.etDay.getText() + "-" + binding.etYear.getText();
        try {
            Date date = inputDateFormat.parse(text);
            if (binding.etYear.getText().length() == 4 && date.before(new Date())) {
                saveBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
                return;
            }
        } catch (ParseException e) {
            // shown as the error below
        }
        binding.etYear.setError(getString(R.string.invalid_birthday));
    }

    private void saveBirthday(String birthday) {
        RealmManager.realmManager().saveRequestBirthday(birthday);
        NavigationManager.getInstance().showGenderFragment(requireActivity().getSupportFragmentManager());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentBirthdayBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentBirthdayBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
