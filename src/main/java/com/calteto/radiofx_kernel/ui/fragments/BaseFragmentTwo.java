package com.calteto.radiofx_kernel.ui.fragments;

import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

/**
 * Base of the sign-in and sign-up steps; same contract as BaseFragment.
 */
public abstract class BaseFragmentTwo<P extends BasePresenter, VB extends ViewBinding> extends BaseFragment<P, VB> {
}
