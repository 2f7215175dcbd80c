/*
 * Inflates the accessibility screen's layout and binds its two required views, the switch and the
 * back button, to final fields. inflate builds the view tree and passes it to bind. bind looks
 * each view up by id below the root and throws, naming the missing id, when one is absent; the
 * root itself is cast to LinearLayout.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.activity_accessibility: back and the accessible home page switch.
 */
public final class ActivityAccessibilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat accessibilitySwitch;

  @NonNull
  public final ImageView backButton;

  private ActivityAccessibilityBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat accessibilitySwitch, @NonNull ImageView backButton) {
    this.rootView = rootView;
    this.accessibilitySwitch = accessibilitySwitch;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccessibilityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccessibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; if attachToParent is true the parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_accessibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccessibilityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is stored before each lookup, so after a failed lookup breaks out, id still names
      // the missing view. If only the back button is absent, the message names back_button, not
      // accessibility_switch.
      id = R.id.accessibility_switch;
      SwitchCompat accessibilitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (accessibilitySwitch == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityAccessibilityBinding((LinearLayout) rootView, accessibilitySwitch, backButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
