/*
 * Binds R.layout.activity_help_details to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up each required child by id. bind either returns a binding holding
 * all of them or throws, naming the first id it could not find. Fields are final and set once by
 * the private constructor, which only bind calls.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.activity_help_details: back, and the topic's title and text.
 */
public final class ActivityHelpDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView helpDetailsText;

  @NonNull
  public final TextView helpDetailsTitle;

  private ActivityHelpDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView helpDetailsText, @NonNull TextView helpDetailsTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.helpDetailsText = helpDetailsText;
    this.helpDetailsTitle = helpDetailsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, so a given parent only lends
    // layout params; attachToParent true with a null parent fails with a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_help_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labelled block to the throw below, with id still
    // holding the view being sought; checks run back_button, then help_details_text, then
    // help_details_title.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.help_details_text;
      TextView helpDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (helpDetailsText == null) {
        break missingId;
      }

      id = R.id.help_details_title;
      TextView helpDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpDetailsTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here even though every child was found.
      return new ActivityHelpDetailsBinding((LinearLayout) rootView, backButton, helpDetailsText, helpDetailsTitle);
    }
    // getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
