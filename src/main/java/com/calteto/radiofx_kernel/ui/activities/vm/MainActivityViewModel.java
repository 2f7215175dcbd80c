package com.calteto.radiofx_kernel.ui.activities.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State shared by the home activity and its fragments.
 */
public class MainActivityViewModel extends ViewModel {

    private final MutableLiveData<Boolean> isTabsAddedLiveData = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getIsTabsAddedLiveData() {
        return isTabsAddedLiveData;
    }
}
