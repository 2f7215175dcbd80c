/*
 * Binds R.layout.activity_primary_station_shortcut_dialog to typed fields, one per required child
 * view. The inflate overloads build the tree detached and pass its root to bind. bind looks up all
 * seven children in turn and either builds a binding through the private constructor or throws a
 * NullPointerException naming the first id it could not find. Each binding only holds references
 * into the tree it was bound to, and nothing is shared between instances.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.activity_primary_station_shortcut_dialog: the app icon and the primary
 * station icon to choose from for the home screen, and "not now".
 */
public final class ActivityPrimaryStationShortcutDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView currentHsIconLeft;

  @NonNull
  public final ImageView currentHsIconRight;

  @NonNull
  public final FrameLayout leftSelector;

  @NonNull
  public final Button notNowButton;

  @NonNull
  public final ImageView primaryStationIv;

  @NonNull
  public final FrameLayout rightSelector;

  @NonNull
  public final TextView selectStationTv;

  private ActivityPrimaryStationShortcutDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView currentHsIconLeft, @NonNull ImageView currentHsIconRight,
      @NonNull FrameLayout leftSelector, @NonNull Button notNowButton,
      @NonNull ImageView primaryStationIv, @NonNull FrameLayout rightSelector,
      @NonNull TextView selectStationTv) {
    this.rootView = rootView;
    this.currentHsIconLeft = currentHsIconLeft;
    this.currentHsIconRight = currentHsIconRight;
    this.leftSelector = leftSelector;
    this.notNowButton = notNowButton;
    this.primaryStationIv = primaryStationIv;
    this.rightSelector = rightSelector;
    this.selectStationTv = selectStationTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_primary_station_shortcut_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the code after it can still read the id of the lookup
    // that failed.
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.current_hs_icon_left;
      // findChildViewById searches the descendants of rootView, so the root itself never matches
      // here.
      ImageView currentHsIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (currentHsIconLeft == null) {
        break missingId;
      }

      id = R.id.current_hs_icon_right;
      ImageView currentHsIconRight = ViewBindings.findChildViewById(rootView, id);
      if (currentHsIconRight == null) {
        break missingId;
      }

      id = R.id.left_selector;
      FrameLayout leftSelector = ViewBindings.findChildViewById(rootView, id);
      if (leftSelector == null) {
        break missingId;
      }

      id = R.id.not_now_button;
      Button notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.primary_station_iv;
      ImageView primaryStationIv = ViewBindings.findChildViewById(rootView, id);
      if (primaryStationIv == null) {
        break missingId;
      }

      id = R.id.right_selector;
      FrameLayout rightSelector = ViewBindings.findChildViewById(rootView, id);
      if (rightSelector == null) {
        break missingId;
      }

      id = R.id.select_station_tv;
      TextView selectStationTv = ViewBindings.findChildViewById(rootView, id);
      if (selectStationTv == null) {
        break missingId;
      }

      // The root is cast, not looked up; a layout whose root is not a LinearLayout fails here with
      // ClassCastException.
      return new ActivityPrimaryStationShortcutDialogBinding((LinearLayout) rootView,
          currentHsIconLeft, currentHsIconRight, leftSelector, notNowButton, primaryStationIv,
          rightSelector, selectStationTv);
    }
    // Reached only through a break. For example, if not_now_button is absent, the three lookups
    // before it succeed, id holds R.id.not_now_button, and the message ends with that view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
