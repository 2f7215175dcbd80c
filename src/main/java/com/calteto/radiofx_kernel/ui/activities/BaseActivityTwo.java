package com.calteto.radiofx_kernel.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

/**
 * Base of the app's activities. onCreate sets the content from the binding, makes the presenter
 * and attaches the activity to it as the view; onDestroy detaches it.
 */
public abstract class BaseActivityTwo<P extends BasePresenter, VB extends ViewBinding> extends AppCompatActivity {

    protected VB binding;
    protected FragmentManager mFragmentManager;
    protected Context context;
    private P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mFragmentManager = getSupportFragmentManager();
        binding = getViewBinding();
        setContentView(binding.getRoot());
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * The screen's presenter, or null when it has none.
     */
    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    public abstract VB getViewBinding();
}
