/*
 * Binds the fragment_birthday layout: a RelativeLayout root with day, month and year EditTexts, a
 * next button, a prefer-not-to-say button and a silhouette image. The inflate methods build the
 * tree and defer to bind, which requires all six children in that order and throws on the first
 * one missing.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class FragmentBirthdayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Day, month and year are three separate EditTexts. The binding reads and checks none of their
   * text, so any date parsing or range checks belong to the caller.
   */
  @NonNull
  public final EditText etDay;

  @NonNull
  public final EditText etMonth;

  @NonNull
  public final EditText etYear;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button preferNotToSay;

  @NonNull
  public final ImageView silhouette;

  /**
   * Private: only bind creates instances, after every view has been found.
   */
  private FragmentBirthdayBinding(@NonNull RelativeLayout rootView, @NonNull EditText etDay,
      @NonNull EditText etMonth, @NonNull EditText etYear, @NonNull Button nextButton,
      @NonNull Button preferNotToSay, @NonNull ImageView silhouette) {
    this.rootView = rootView;
    this.etDay = etDay;
    this.etMonth = etMonth;
    this.etYear = etYear;
    this.nextButton = nextButton;
    this.preferNotToSay = preferNotToSay;
    this.silhouette = silhouette;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root rather than the parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_birthday, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBirthdayBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves it naming the missing view; for example,
    // etMonth when the day field exists but the month field does not.
    missingId: {
      id = R.id.etDay;
      EditText etDay = ViewBindings.findChildViewById(rootView, id);
      if (etDay == null) {
        break missingId;
      }

      id = R.id.etMonth;
      EditText etMonth = ViewBindings.findChildViewById(rootView, id);
      if (etMonth == null) {
        break missingId;
      }

      id = R.id.etYear;
      EditText etYear = ViewBindings.findChildViewById(rootView, id);
      if (etYear == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prefer_not_to_say;
      Button preferNotToSay = ViewBindings.findChildViewById(rootView, id);
      if (preferNotToSay == null) {
        break missingId;
      }

      id = R.id.silhouette;
      ImageView silhouette = ViewBindings.findChildViewById(rootView, id);
      if (silhouette == null) {
        break missingId;
      }

      // Casting only after all lookups means a missing child is reported before a
      // non-RelativeLayout root fails with ClassCastException.
      return new FragmentBirthdayBinding((RelativeLayout) rootView, etDay, etMonth, etYear,
          nextButton, preferNotToSay, silhouette);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
