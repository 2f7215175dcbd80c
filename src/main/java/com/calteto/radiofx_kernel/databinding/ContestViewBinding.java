/*
 * Binds the contest_view layout to public final fields: a LinearLayout root holding heading,
 * prize, entry, rules and close views plus an embedded sub-layout. Inflation always ends in bind,
 * which looks up twenty children in a fixed order, stops at the first one missing and throws with
 * its resource name. The child found by the contestViewLayout id is not exposed as a View. It is
 * wrapped in a NewContestViewBinding, so its inner views are reached through that nested binding.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class ContestViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contestContactText;

  @NonNull
  public final ImageView contestExpand;

  @NonNull
  public final ImageView contestIcon;

  /**
   * contest_icon_two is a separate required view from contest_icon. The same holds for the other
   * Two fields, each looked up by its own id and checked on its own.
   */
  @NonNull
  public final ImageView contestIconTwo;

  @NonNull
  public final AppCompatImageView contestImageWithoutQuestion;

  @NonNull
  public final TextView contestPrize;

  @NonNull
  public final TextView contestSubTitleViewWithoutQuestion;

  @NonNull
  public final TextView contestTitleViewWithoutQuestion;

  /**
   * Not a child but the root itself, so it is the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout contestView;

  /**
   * A nested binding rather than a View: bind hands the child with id contestViewLayout to
   * NewContestViewBinding.bind and stores what that returns.
   */
  @NonNull
  public final NewContestViewBinding contestViewLayout;

  @NonNull
  public final AppCompatImageView crossImage;

  @NonNull
  public final LinearLayout crossImageContainer;

  @NonNull
  public final Button enterContestButton;

  @NonNull
  public final TextView enterToWin;

  @NonNull
  public final LinearLayout enterToWinLl;

  @NonNull
  public final LinearLayout enterToWinLlTwo;

  @NonNull
  public final TextView enterToWinTwo;

  @NonNull
  public final TextView goodLuckText;

  @NonNull
  public final RelativeLayout headingContestLayout;

  @NonNull
  public final ImageView rulesButton;

  @NonNull
  public final ImageView rulesButtonTwo;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private ContestViewBinding(@NonNull LinearLayout rootView, @NonNull TextView contestContactText,
      @NonNull ImageView contestExpand, @NonNull ImageView contestIcon,
      @NonNull ImageView contestIconTwo, @NonNull AppCompatImageView contestImageWithoutQuestion,
      @NonNull TextView contestPrize, @NonNull TextView contestSubTitleViewWithoutQuestion,
      @NonNull TextView contestTitleViewWithoutQuestion, @NonNull LinearLayout contestView,
      @NonNull NewContestViewBinding contestViewLayout, @NonNull AppCompatImageView crossImage,
      @NonNull LinearLayout crossImageContainer, @NonNull Button enterContestButton,
      @NonNull TextView enterToWin, @NonNull LinearLayout enterToWinLl,
      @NonNull LinearLayout enterToWinLlTwo, @NonNull TextView enterToWinTwo,
      @NonNull TextView goodLuckText, @NonNull RelativeLayout headingContestLayout,
      @NonNull ImageView rulesButton, @NonNull ImageView rulesButtonTwo) {
    this.rootView = rootView;
    this.contestContactText = contestContactText;
    this.contestExpand = contestExpand;
    this.contestIcon = contestIcon;
    this.contestIconTwo = contestIconTwo;
    this.contestImageWithoutQuestion = contestImageWithoutQuestion;
    this.contestPrize = contestPrize;
    this.contestSubTitleViewWithoutQuestion = contestSubTitleViewWithoutQuestion;
    this.contestTitleViewWithoutQuestion = contestTitleViewWithoutQuestion;
    this.contestView = contestView;
    this.contestViewLayout = contestViewLayout;
    this.crossImage = crossImage;
    this.crossImageContainer = crossImageContainer;
    this.enterContestButton = enterContestButton;
    this.enterToWin = enterToWin;
    this.enterToWinLl = enterToWinLl;
    this.enterToWinLlTwo = enterToWinLlTwo;
    this.enterToWinTwo = enterToWinTwo;
    this.goodLuckText = goodLuckText;
    this.headingContestLayout = headingContestLayout;
    this.rulesButton = rulesButton;
    this.rulesButtonTwo = rulesButtonTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContestViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, so its layout_
    // attributes are dropped and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContestViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return the parent, not the new root. So the tree is
    // inflated detached and added by hand, which keeps bind pointed at the layout's own root.
    View root = inflater.inflate(R.layout.contest_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContestViewBinding bind(@NonNull View rootView) {
    int id;
    // Every break jumps past the return to the error path below; only a pass through all twenty
    // checks reaches the constructor.
    missingId: {
      id = R.id.contest_contact_text;
      // findChildViewById searches the views beneath rootView and yields null when none carries
      // the id, which sends control to the error path.
      TextView contestContactText = ViewBindings.findChildViewById(rootView, id);
      if (contestContactText == null) {
        break missingId;
      }

      id = R.id.contest_expand;
      ImageView contestExpand = ViewBindings.findChildViewById(rootView, id);
      if (contestExpand == null) {
        break missingId;
      }

      id = R.id.contest_icon;
      ImageView contestIcon = ViewBindings.findChildViewById(rootView, id);
      if (contestIcon == null) {
        break missingId;
      }

      id = R.id.contest_icon_two;
      ImageView contestIconTwo = ViewBindings.findChildViewById(rootView, id);
      if (contestIconTwo == null) {
        break missingId;
      }

      id = R.id.contestImageWithoutQuestion;
      AppCompatImageView contestImageWithoutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (contestImageWithoutQuestion == null) {
        break missingId;
      }

      id = R.id.contest_prize;
      TextView contestPrize = ViewBindings.findChildViewById(rootView, id);
      if (contestPrize == null) {
        break missingId;
      }

      id = R.id.contestSubTitleViewWithoutQuestion;
      TextView contestSubTitleViewWithoutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (contestSubTitleViewWithoutQuestion == null) {
        break missingId;
      }

      id = R.id.contestTitleViewWithoutQuestion;
      TextView contestTitleViewWithoutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (contestTitleViewWithoutQuestion == null) {
        break missingId;
      }

      // The root doubles as contestView. Casting here, after eight lookups, means a missing
      // earlier child is reported before a root of the wrong type raises ClassCastException.
      LinearLayout contestView = (LinearLayout) rootView;

      id = R.id.contestViewLayout;
      View contestViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (contestViewLayout == null) {
        break missingId;
      }
      // Any check NewContestViewBinding.bind makes on the sub-layout runs at this point, after
      // contestViewLayout is found and before crossImage is looked up.
      NewContestViewBinding binding_contestViewLayout = NewContestViewBinding.bind(contestViewLayout);

      id = R.id.crossImage;
      AppCompatImageView crossImage = ViewBindings.findChildViewById(rootView, id);
      if (crossImage == null) {
        break missingId;
      }

      id = R.id.crossImageContainer;
      LinearLayout crossImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (crossImageContainer == null) {
        break missingId;
      }

      id = R.id.enter_contest_button;
      Button enterContestButton = ViewBindings.findChildViewById(rootView, id);
      if (enterContestButton == null) {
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

      id = R.id.enter_to_win_ll_two;
      LinearLayout enterToWinLlTwo = ViewBindings.findChildViewById(rootView, id);
      if (enterToWinLlTwo == null) {
        break missingId;
      }

      id = R.id.enter_to_win_two;
      TextView enterToWinTwo = ViewBindings.findChildViewById(rootView, id);
      if (enterToWinTwo == null) {
        break missingId;
      }

      id = R.id.good_luck_text;
      TextView goodLuckText = ViewBindings.findChildViewById(rootView, id);
      if (goodLuckText == null) {
        break missingId;
      }

      id = R.id.headingContestLayout;
      RelativeLayout headingContestLayout = ViewBindings.findChildViewById(rootView, id);
      if (headingContestLayout == null) {
        break missingId;
      }

      id = R.id.rules_button;
      ImageView rulesButton = ViewBindings.findChildViewById(rootView, id);
      if (rulesButton == null) {
        break missingId;
      }

      id = R.id.rules_button_two;
      ImageView rulesButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (rulesButtonTwo == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as contestView. Argument order must
      // track the constructor's parameter list, since many neighbouring parameters share a type.
      return new ContestViewBinding((LinearLayout) rootView, contestContactText, contestExpand,
          contestIcon, contestIconTwo, contestImageWithoutQuestion, contestPrize,
          contestSubTitleViewWithoutQuestion, contestTitleViewWithoutQuestion, contestView,
          binding_contestViewLayout, crossImage, crossImageContainer, enterContestButton,
          enterToWin, enterToWinLl, enterToWinLlTwo, enterToWinTwo, goodLuckText,
          headingContestLayout, rulesButton, rulesButtonTwo);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a layout
    // without rules_button yields a message ending in id/rules_button.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception: callers need no try block, and a layout lacking any required view
    // crashes at bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
