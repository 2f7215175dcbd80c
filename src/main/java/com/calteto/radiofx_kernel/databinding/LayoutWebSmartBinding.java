package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.layout_web_smart: the root is the web view.
 */
public final class LayoutWebSmartBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final WebView webview;

  private LayoutWebSmartBinding(@NonNull WebView rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebSmartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebSmartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_web_smart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebSmartBinding bind(@NonNull View rootView) {
    // The root is taken by cast, not looked up, because it is not its own child.
    WebView webview = (WebView) rootView;

    return new LayoutWebSmartBinding((WebView) rootView, webview);
  }
}
