/*
 * Gives typed access to the views of dialog_default_style: the title, the body, the positive and
 * negative buttons and the bottom row, with the root view also serving as dialogRootView.
 * Inflation feeds into bind, which resolves each child by id in a fixed order. It returns a
 * binding only when every view exists, and otherwise throws for the first one it cannot find.
 */
package com.bramevia.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bramevia.libcommon.R;
import com.noober.background.view.BLLinearLayout;

public final class DialogDefaultStyleBinding implements ViewBinding {
  @NonNull
  private final BLLinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final BLLinearLayout dialogRootView;

  @NonNull
  public final TextView negativeBtn;

  @NonNull
  public final TextView positiveBtn;

  @NonNull
  public final TextView tvDialogBody;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogDefaultStyleBinding(@NonNull BLLinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull BLLinearLayout dialogRootView,
      @NonNull TextView negativeBtn, @NonNull TextView positiveBtn, @NonNull TextView tvDialogBody,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.dialogRootView = dialogRootView;
    this.negativeBtn = negativeBtn;
    this.positiveBtn = positiveBtn;
    this.tvDialogBody = tvDialogBody;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public BLLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDefaultStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller must attach getRoot wherever the dialog content belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDefaultStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it must be non-null when attachToParent is true,
    // because the addView call below uses it.
    View root = inflater.inflate(R.layout.dialog_default_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultStyleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The root is reused as dialogRootView, so this layout's root must be a BLLinearLayout, or
      // the cast throws ClassCastException.
      BLLinearLayout dialogRootView = (BLLinearLayout) rootView;

      id = R.id.negativeBtn;
      TextView negativeBtn = (TextView) rootView.findViewById(id);
      if (negativeBtn == null) {
        break missingId;
      }

      id = R.id.positiveBtn;
      TextView positiveBtn = (TextView) rootView.findViewById(id);
      if (positiveBtn == null) {
        break missingId;
      }

      id = R.id.tvDialogBody;
      TextView tvDialogBody = (TextView) rootView.findViewById(id);
      if (tvDialogBody == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = (TextView) rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      return new DialogDefaultStyleBinding((BLLinearLayout) rootView, bottomLayout, dialogRootView,
          negativeBtn, positiveBtn, tvDialogBody, tvDialogTitle);
    }
    // id names whichever lookup failed first. If only the title is absent, every earlier check
    // passes and id is R.id.tvDialogTitle when the message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
