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
 * Holds the views of R.layout.layout_chat_fixed_item, the pinned chat message: sender image, name,
 * message and close.
 */
public final class LayoutChatFixedItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView fixedChatImage;

  @NonNull
  public final TextView fixedChatMessage;

  @NonNull
  public final TextView fixedChatName;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final LinearLayout fixedItemLayoutTwo;

  private LayoutChatFixedItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull ImageView fixedChatImage, @NonNull TextView fixedChatMessage,
      @NonNull TextView fixedChatName, @NonNull LinearLayout fixedItemLayoutTwo) {
    this.rootView = rootView;
    this.close = close;
    this.fixedChatImage = fixedChatImage;
    this.fixedChatMessage = fixedChatMessage;
    this.fixedChatName = fixedChatName;
    this.fixedItemLayoutTwo = fixedItemLayoutTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatFixedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatFixedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_chat_fixed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatFixedItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fixed_chat_image;
      ImageView fixedChatImage = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatImage == null) {
        break missingId;
      }

      id = R.id.fixed_chat_message;
      TextView fixedChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatMessage == null) {
        break missingId;
      }

      id = R.id.fixed_chat_name;
      TextView fixedChatName = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatName == null) {
        break missingId;
      }

      // The root is taken by cast, not looked up, because it is not its own child.
      LinearLayout fixedItemLayoutTwo = (LinearLayout) rootView;

      return new LayoutChatFixedItemBinding((LinearLayout) rootView, close, fixedChatImage,
          fixedChatMessage, fixedChatName, fixedItemLayoutTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
