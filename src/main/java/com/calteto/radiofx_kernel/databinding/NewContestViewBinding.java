/*
 * Wraps the new_contest_view layout in one object that holds its root LinearLayout and the contest
 * views inside it as final fields. The inflate overloads inflate the layout and pass it to bind,
 * and bind can also be called on a view inflated elsewhere. bind resolves the required children in
 * a fixed order and throws on the first one that is absent, naming its id. The root itself is
 * exposed twice, through getRoot and through newContestLayout.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class NewContestViewBinding implements ViewBinding {
  /**
   * Root view handed to bind; getRoot returns it, and it is the same object as newContestLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contestAnswersContainer;

  @NonNull
  public final ImageView contestIcon;

  @NonNull
  public final AppCompatImageView contestImage;

  @NonNull
  public final LinearLayout contestItemsAfterVote;

  @NonNull
  public final LinearLayout contestItemsPreVote;

  @NonNull
  public final TextView contestPrizeNew;

  @NonNull
  public final TextView contestSubTitleView;

  @NonNull
  public final TextView contestTitleView;

  @NonNull
  public final AppCompatImageView crossImage;

  @NonNull
  public final TextView enterToWin;

  @NonNull
  public final LinearLayout enterToWinLl;

  /**
   * Not a child lookup: bind fills it with the root view cast to LinearLayout, so it can never be
   * reported as missing.
   */
  @NonNull
  public final LinearLayout newContestLayout;

  @NonNull
  public final ImageView rulesButton;

  /**
   * Private; only bind calls it, and only after every child lookup has returned a view.
   */
  private NewContestViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contestAnswersContainer, @NonNull ImageView contestIcon,
      @NonNull AppCompatImageView contestImage, @NonNull LinearLayout contestItemsAfterVote,
      @NonNull LinearLayout contestItemsPreVote, @NonNull TextView contestPrizeNew,
      @NonNull TextView contestSubTitleView, @NonNull TextView contestTitleView,
      @NonNull AppCompatImageView crossImage, @NonNull TextView enterToWin,
      @NonNull LinearLayout enterToWinLl, @NonNull LinearLayout newContestLayout,
      @NonNull ImageView rulesButton) {
    this.rootView = rootView;
    this.contestAnswersContainer = contestAnswersContainer;
    this.contestIcon = contestIcon;
    this.contestImage = contestImage;
    this.contestItemsAfterVote = contestItemsAfterVote;
    this.contestItemsPreVote = contestItemsPreVote;
    this.contestPrizeNew = contestPrizeNew;
    this.contestSubTitleView = contestSubTitleView;
    this.contestTitleView = contestTitleView;
    this.crossImage = crossImage;
    this.enterToWin = enterToWin;
    this.enterToWinLl = enterToWinLl;
    this.newContestLayout = newContestLayout;
    this.rulesButton = rulesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewContestViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewContestViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is the layout root rather than the
    // parent; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.new_contest_view, parent, false);
    // Requires a non-null parent in this case, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewContestViewBinding bind(@NonNull View rootView) {
    // Records the id being looked up, so the code after the labeled block knows which view was
    // absent.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and falling through to the
    // exception.
    missingId: {
      id = R.id.contest_answers_container;
      LinearLayout contestAnswersContainer = ViewBindings.findChildViewById(rootView, id);
      if (contestAnswersContainer == null) {
        break missingId;
      }

      id = R.id.contest_icon;
      ImageView contestIcon = ViewBindings.findChildViewById(rootView, id);
      if (contestIcon == null) {
        break missingId;
      }

      id = R.id.contestImage;
      AppCompatImageView contestImage = ViewBindings.findChildViewById(rootView, id);
      if (contestImage == null) {
        break missingId;
      }

      id = R.id.contest_items_after_vote;
      LinearLayout contestItemsAfterVote = ViewBindings.findChildViewById(rootView, id);
      if (contestItemsAfterVote == null) {
        break missingId;
      }

      id = R.id.contest_items_pre_vote;
      LinearLayout contestItemsPreVote = ViewBindings.findChildViewById(rootView, id);
      if (contestItemsPreVote == null) {
        break missingId;
      }

      id = R.id.contestPrizeNew;
      TextView contestPrizeNew = ViewBindings.findChildViewById(rootView, id);
      if (contestPrizeNew == null) {
        break missingId;
      }

      id = R.id.contestSubTitleView;
      TextView contestSubTitleView = ViewBindings.findChildViewById(rootView, id);
      if (contestSubTitleView == null) {
        break missingId;
      }

      id = R.id.contestTitleView;
      TextView contestTitleView = ViewBindings.findChildViewById(rootView, id);
      if (contestTitleView == null) {
        break missingId;
      }

      id = R.id.crossImage;
      AppCompatImageView crossImage = ViewBindings.findChildViewById(rootView, id);
      if (crossImage == null) {
        break missingId;
      }

      id = R.id.enter_to_win;
      TextView enterToWin = ViewBindings.findChildViewById(rootView, id);
      if (enterToWin == null) {
        break missingId;
      }

      id = R.id.enter_to_win_ll;
      LinearLayout enterToWinLl = ViewBindings.findChildViewById(rootView, id);
      if (enterToWinLl == null) {
        break missingId;
      }

      // Reuses the root rather than searching for it, and id is not reassigned, so a failure
      // reported after this point still names a real child id.
      LinearLayout newContestLayout = (LinearLayout) rootView;

      id = R.id.rules_button;
      ImageView rulesButton = ViewBindings.findChildViewById(rootView, id);
      if (rulesButton == null) {
        break missingId;
      }

      // The root is passed as both rootView and newContestLayout, so the two fields hold one
      // object.
      return new NewContestViewBinding((LinearLayout) rootView, contestAnswersContainer,
          contestIcon, contestImage, contestItemsAfterVote, contestItemsPreVote, contestPrizeNew,
          contestSubTitleView, contestTitleView, crossImage, enterToWin, enterToWinLl,
          newContestLayout, rulesButton);
    }
    // Resolves id to its resource name; for example, if rules_button is the first view not found,
    // the message names R.id.rules_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
