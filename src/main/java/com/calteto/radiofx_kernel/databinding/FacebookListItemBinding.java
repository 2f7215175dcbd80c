/*
 * Binds one feed list item layout to typed fields. It has a LinearLayout root with a circular
 * station image and name, post time and text, an image, a media PlayerView, a logo, and TextViews
 * for likes, comments and shares. The inflate pair builds the item and hands it to bind, which can
 * also be called on an already inflated item view. bind requires all ten children, checked from
 * comments through time_since_post, and throws naming the first one that is missing.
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
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.calteto.radiofx_kernel.R;

public final class FacebookListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView comments;

  @NonNull
  public final ImageView imageFeed;

  @NonNull
  public final TextView likes;

  @NonNull
  public final ImageView logo;

  /**
   * bind only locates this view; no player is attached to it here.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView postText;

  @NonNull
  public final TextView shares;

  /**
   * A circular image widget from an external library, required just like the plain image views.
   */
  @NonNull
  public final CircularImageView stationImage;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView timeSincePost;

  /**
   * Reached only through bind, which has checked every argument for null.
   */
  private FacebookListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView comments,
      @NonNull ImageView imageFeed, @NonNull TextView likes, @NonNull ImageView logo,
      @NonNull PlayerView playerView, @NonNull TextView postText, @NonNull TextView shares,
      @NonNull CircularImageView stationImage,
      @NonNull TextView stationName, @NonNull TextView timeSincePost) {
    this.rootView = rootView;
    this.comments = comments;
    this.imageFeed = imageFeed;
    this.likes = likes;
    this.logo = logo;
    this.playerView = playerView;
    this.postText = postText;
    this.shares = shares;
    this.stationImage = stationImage;
    this.stationName = stationName;
    this.timeSincePost = timeSincePost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacebookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacebookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps root as the item's own view, which bind needs. The parent still
    // supplies layout params, so it is worth passing even when not attaching.
    View root = inflater.inflate(R.layout.facebook_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacebookListItemBinding bind(@NonNull View rootView) {
    int id;
    // Label for the error exit: each null lookup breaks out here, leaving id set to the view that
    // was missing.
    missingId: {
      id = R.id.comments;
      TextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.image_feed;
      ImageView imageFeed = ViewBindings.findChildViewById(rootView, id);
      if (imageFeed == null) {
        break missingId;
      }

      id = R.id.likes;
      TextView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The layout ids are snake_case, such as player_view, and are mapped to camelCase fields
      // only by these R.id constants.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.post_text;
      TextView postText = ViewBindings.findChildViewById(rootView, id);
      if (postText == null) {
        break missingId;
      }

      id = R.id.shares;
      TextView shares = ViewBindings.findChildViewById(rootView, id);
      if (shares == null) {
        break missingId;
      }

      id = R.id.station_image;
      CircularImageView stationImage = ViewBindings.findChildViewById(rootView, id);
      if (stationImage == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.time_since_post;
      TextView timeSincePost = ViewBindings.findChildViewById(rootView, id);
      if (timeSincePost == null) {
        break missingId;
      }

      return new FacebookListItemBinding((LinearLayout) rootView, comments, imageFeed, likes, logo,
          playerView, postText, shares, stationImage, stationName, timeSincePost);
    }
    // Turns the int id back into its resource name for a readable message; for example, a missing
    // likes view produces one ending in id/likes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
