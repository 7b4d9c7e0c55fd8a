/*
 * Wraps the dialog_loading layout, whose root is itself a LottieAnimationView. bind therefore does
 * no id lookups: the same view becomes both the root and lottieImage.
 */
package com.bramevia.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bramevia.libcommon.R;

public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  @NonNull
  public final LottieAnimationView lottieImage;

  private DialogLoadingBinding(@NonNull LottieAnimationView rootView,
      @NonNull LottieAnimationView lottieImage) {
    this.rootView = rootView;
    this.lottieImage = lottieImage;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; attaching happens just below and then
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    // With no findViewById call to fail on, a null argument would otherwise pass the casts and
    // yield a binding holding null, so it is rejected here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LottieAnimationView lottieImage = (LottieAnimationView) rootView;

    return new DialogLoadingBinding((LottieAnimationView) rootView, lottieImage);
  }
}
