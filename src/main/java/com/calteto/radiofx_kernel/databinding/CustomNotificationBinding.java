/*
 * Gives typed access to the custom_notification layout, a RelativeLayout root with a profile
 * image, a message text and a title text. inflate builds the tree and bind resolves the three
 * children in order, throwing with the first missing view's resource name. A returned binding
 * therefore always has all three fields set.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class CustomNotificationBinding implements ViewBinding {
  /**
   * Reachable only through getRoot(); the children, by contrast, are public fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgProfile;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtTitle;

  private CustomNotificationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgProfile,
      @NonNull TextView txtMessage, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgProfile = imgProfile;
    this.txtMessage = txtMessage;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached even when attaching, because inflate with attachToRoot true would return the
    // parent and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.custom_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgProfile;
      ImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root and only runs after all three lookups succeed, so a
      // wrong root type shows up as ClassCastException here.
      return new CustomNotificationBinding((RelativeLayout) rootView, imgProfile, txtMessage,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
