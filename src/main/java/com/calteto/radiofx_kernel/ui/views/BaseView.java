package com.calteto.radiofx_kernel.ui.views;

/**
 * A screen that a presenter reports to.
 */
public interface BaseView {
}
