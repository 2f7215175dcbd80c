/*
 * Wraps the instagram_list_item layout in one object that exposes its root LinearLayout and ten
 * child views as final fields. Both inflate overloads end in bind, and bind can also be given a
 * view that was inflated elsewhere. bind looks up each required child by id and stops at the first
 * one it cannot find, so the private constructor runs only once every lookup has succeeded.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.calteto.radiofx_kernel.R;

public final class InstagramListItemBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; bind casts the view it is given to
   * LinearLayout, so any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView heart;

  @NonNull
  public final ImageView imageFeed;

  @NonNull
  public final ImageView instagramLogo;

  @NonNull
  public final TextView likes;

  @NonNull
  public final RelativeLayout likesContainer;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView postText;

  @NonNull
  public final CircularImageView stationImage;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView timeSincePost;

  /**
   * Private, so instances come only from bind, which passes the root plus every child it found,
   * none of them null.
   */
  private InstagramListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView heart,
      @NonNull ImageView imageFeed, @NonNull ImageView instagramLogo, @NonNull TextView likes,
      @NonNull RelativeLayout likesContainer, @NonNull PlayerView playerView,
      @NonNull TextView postText, @NonNull CircularImageView stationImage,
      @NonNull TextView stationName, @NonNull TextView timeSincePost) {
    this.rootView = rootView;
    this.heart = heart;
    this.imageFeed = imageFeed;
    this.instagramLogo = instagramLogo;
    this.likes = likes;
    this.likesContainer = likesContainer;
    this.playerView = playerView;
    this.postText = postText;
    this.stationImage = stationImage;
    this.stationName = stationName;
    this.timeSincePost = timeSincePost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params declared on the layout's root are not resolved
   * against a container and the view is left detached.
   */
  @NonNull
  public static InstagramListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstagramListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent, which is
    // what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.instagram_list_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstagramListItemBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup, so after a break it still holds the id of the view
    // that was not found.
    int id;
    // Any break leaves this block, skipping the constructor call and reaching the throw below;
    // later ids are not checked once one is missing.
    missingId: {
      id = R.id.heart;
      ImageView heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
        break missingId;
      }

      id = R.id.image_feed;
      ImageView imageFeed = ViewBindings.findChildViewById(rootView, id);
      if (imageFeed == null) {
        break missingId;
      }

      id = R.id.instagram_logo;
      ImageView instagramLogo = ViewBindings.findChildViewById(rootView, id);
      if (instagramLogo == null) {
        break missingId;
      }

      id = R.id.likes;
      TextView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.likes_container;
      RelativeLayout likesContainer = ViewBindings.findChildViewById(rootView, id);
      if (likesContainer == null) {
        break missingId;
      }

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

      return new InstagramListItemBinding((LinearLayout) rootView, heart, imageFeed, instagramLogo,
          likes, likesContainer, playerView, postText, stationImage, stationName, timeSincePost);
    }
    // Turns the numeric id into its resource name for the message; for example, if heart is
    // absent, id still equals R.id.heart and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
