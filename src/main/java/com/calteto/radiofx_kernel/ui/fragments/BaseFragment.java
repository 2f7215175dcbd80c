package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

/**
 * Base of the app's fragments. The presenter is made in onCreate, the binding in onCreateView;
 * once the view exists the fragment is attached to its presenter as the view and onBindViews
 * runs. Both are let go again in onDestroyView.
 */
public abstract class BaseFragment<P extends BasePresenter, VB extends ViewBinding> extends Fragment {

    protected VB binding;
    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = createViewBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.attachView(this);
        }
        onBindViews();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
        binding = null;
    }

    /**
     * Called once the view and its binding exist.
     */
    protected void onBindViews() {
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * The screen's presenter, or null when it has none.
     */
    protected abstract P createPresenter();

    public abstract VB createViewBinding(LayoutInflater inflater, ViewGroup container);

    public abstract int getTitle();
}
