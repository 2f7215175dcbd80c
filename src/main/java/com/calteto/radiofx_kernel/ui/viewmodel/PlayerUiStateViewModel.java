/*
 * Holds one mutable fullscreen flag for as long as the ViewModel lives.
 */
package com.calteto.radiofx_kernel.ui.viewmodel;

import androidx.lifecycle.ViewModel;

public class PlayerUiStateViewModel extends ViewModel {

    public boolean isFullscreen = false;
}
