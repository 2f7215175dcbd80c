package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.activity_circle_menu_action: the station header, the poll, contest
 * and pinned-message panels, the page container and the expanded-image overlay.
 */
public final class ActivityCircleMenuActionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final RelativeLayout activityCircleMenuAction;

  @NonNull
  public final FrameLayout container;

  /**
   * A nested binding, not a view: the included layout's root is contestViewLayout.getRoot().
   */
  @NonNull
  public final ContestViewBinding contestViewLayout;

  @NonNull
  public final ImageView expandedImage;

  @NonNull
  public final FrameLayout expandedImageC;

  /**
   * A nested binding, not a view: the included layout's root is fixedItemLayout.getRoot().
   */
  @NonNull
  public final LayoutChatFixedItemBinding fixedItemLayout;

  /**
   * A nested binding, not a view: the included layout's root is layoutRadioInfo.getRoot().
   */
  @NonNull
  public final LayoutRadioInfoBinding layoutRadioInfo;

  /**
   * A nested binding, not a view: the included layout's root is pollViewLayout.getRoot().
   */
  @NonNull
  public final PollViewBinding pollViewLayout;

  private ActivityCircleMenuActionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityCircleMenuAction, @NonNull FrameLayout container,
      @NonNull ContestViewBinding contestViewLayout, @NonNull ImageView expandedImage,
      @NonNull FrameLayout expandedImageC, @NonNull LayoutChatFixedItemBinding fixedItemLayout,
      @NonNull LayoutRadioInfoBinding layoutRadioInfo, @NonNull PollViewBinding pollViewLayout) {
    this.rootView = rootView;
    this.activityCircleMenuAction = activityCircleMenuAction;
    this.container = container;
    this.contestViewLayout = contestViewLayout;
    this.expandedImage = expandedImage;
    this.expandedImageC = expandedImageC;
    this.fixedItemLayout = fixedItemLayout;
    this.layoutRadioInfo = layoutRadioInfo;
    this.pollViewLayout = pollViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCircleMenuActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCircleMenuActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_circle_menu_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCircleMenuActionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      // The root is taken by cast, not looked up, because it is not its own child.
      RelativeLayout activityCircleMenuAction = (RelativeLayout) rootView;

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.contestViewLayout;
      View contestViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (contestViewLayout == null) {
        break missingId;
      }
      ContestViewBinding binding_contestViewLayout = ContestViewBinding.bind(contestViewLayout);

      id = R.id.expanded_image;
      ImageView expandedImage = ViewBindings.findChildViewById(rootView, id);
      if (expandedImage == null) {
        break missingId;
      }

      id = R.id.expandedImageC;
      FrameLayout expandedImageC = ViewBindings.findChildViewById(rootView, id);
      if (expandedImageC == null) {
        break missingId;
      }

      id = R.id.fixedItemLayout;
      View fixedItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (fixedItemLayout == null) {
        break missingId;
      }
      LayoutChatFixedItemBinding binding_fixedItemLayout = LayoutChatFixedItemBinding.bind(fixedItemLayout);

      id = R.id.layoutRadioInfo;
      View layoutRadioInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRadioInfo == null) {
        break missingId;
      }
      LayoutRadioInfoBinding binding_layoutRadioInfo = LayoutRadioInfoBinding.bind(layoutRadioInfo);

      id = R.id.pollViewLayout;
      View pollViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (pollViewLayout == null) {
        break missingId;
      }
      PollViewBinding binding_pollViewLayout = PollViewBinding.bind(pollViewLayout);

      return new ActivityCircleMenuActionBinding((RelativeLayout) rootView,
          activityCircleMenuAction, container, binding_contestViewLayout, expandedImage,
          expandedImageC, binding_fixedItemLayout, binding_layoutRadioInfo, binding_pollViewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
