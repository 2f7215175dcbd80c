/*
 * Gives typed, non-null access to the five views of the result dialog under a LinearLayout root.
 * Both inflate overloads inflate the layout and end in bind. bind looks each view up by id, stops
 * at the first id not found and throws with its resource name, or else hands all five views to the
 * private constructor. The fields are final and set once, so a binding stays tied to the one view
 * tree it was built from.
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
 * Holds the views of R.layout.dialog_custom_layout, the success or error dialog: a coloured header
 * with its icon, the title, the message and OK.
 */
public final class DialogCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final FrameLayout headerLayout;

  @NonNull
  public final TextView messageCustomDialog;

  @NonNull
  public final ImageView resultDialogImage;

  @NonNull
  public final TextView titleCustomDialog;

  private DialogCustomLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button buttonOk,
      @NonNull FrameLayout headerLayout, @NonNull TextView messageCustomDialog,
      @NonNull ImageView resultDialogImage, @NonNull TextView titleCustomDialog) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.headerLayout = headerLayout;
    this.messageCustomDialog = messageCustomDialog;
    this.resultDialogImage = resultDialogImage;
    this.titleCustomDialog = titleCustomDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact root bind was given, typed as LinearLayout because bind cast it before
    // construction.
    return rootView;
  }

  @NonNull
  public static DialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.button_ok;
      // The result type is inferred from the variable, so a view with this id that is not a Button
      // throws ClassCastException here rather than the missing-view error.
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.header_layout;
      FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.message_custom_dialog;
      TextView messageCustomDialog = ViewBindings.findChildViewById(rootView, id);
      if (messageCustomDialog == null) {
        break missingId;
      }

      id = R.id.result_dialog_image;
      ImageView resultDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (resultDialogImage == null) {
        break missingId;
      }

      id = R.id.title_custom_dialog;
      TextView titleCustomDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleCustomDialog == null) {
        break missingId;
      }

      // This cast runs only once all five lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException after the search.
      return new DialogCustomLayoutBinding((LinearLayout) rootView, buttonOk, headerLayout,
          messageCustomDialog, resultDialogImage, titleCustomDialog);
    }
    // id still holds the failed lookup. With header_layout absent, getResourceName gives its
    // package:type/entry name, so the message ends in id/header_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
