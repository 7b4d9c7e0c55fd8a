/*
 * Exposes typed references to the views in dialog_rich_style, which adds an icon image to the
 * title, body, button pair and bottom row used by the other dialog bindings. Here the root is a
 * ConstraintLayout, and the BLLinearLayout dialogRootView is a child found by id, so every field
 * except the root comes from a lookup. inflate builds the tree and hands it to bind, which either
 * returns a fully filled binding or throws for the first id it cannot find.
 */
package com.bramevia.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bramevia.libcommon.R;
import com.noober.background.view.BLLinearLayout;

public final class DialogRichStyleBinding implements ViewBinding {
  /**
   * The root's type differs from dialogRootView here, so getRoot and dialogRootView refer to
   * different views.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final BLLinearLayout dialogRootView;

  @NonNull
  public final ImageView ivRichIcon;

  @NonNull
  public final TextView negativeBtn;

  @NonNull
  public final TextView positiveBtn;

  @NonNull
  public final TextView tvDialogBody;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogRichStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull BLLinearLayout dialogRootView,
      @NonNull ImageView ivRichIcon, @NonNull TextView negativeBtn, @NonNull TextView positiveBtn,
      @NonNull TextView tvDialogBody, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.dialogRootView = dialogRootView;
    this.ivRichIcon = ivRichIcon;
    this.negativeBtn = negativeBtn;
    this.positiveBtn = positiveBtn;
    this.tvDialogBody = tvDialogBody;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRichStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRichStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends its layout params to the root without adopting it; attaching is done separately
    // below and fails with NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.dialog_rich_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRichStyleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Looked up rather than taken from the root, because the root here is the ConstraintLayout;
      // this makes dialogRootView a lookup that can end in the missing-view error.
      id = R.id.dialogRootView;
      BLLinearLayout dialogRootView = (BLLinearLayout) rootView.findViewById(id);
      if (dialogRootView == null) {
        break missingId;
      }

      id = R.id.iv_rich_icon;
      ImageView ivRichIcon = (ImageView) rootView.findViewById(id);
      if (ivRichIcon == null) {
        break missingId;
      }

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

      // The root cast runs only after every lookup succeeds, so a layout that has all the ids but
      // a root of another type fails with ClassCastException instead of the missing-view message.
      return new DialogRichStyleBinding((ConstraintLayout) rootView, bottomLayout, dialogRootView,
          ivRichIcon, negativeBtn, positiveBtn, tvDialogBody, tvDialogTitle);
    }
    // For example, a layout lacking the icon passes the first two checks and breaks at the third,
    // so the message names iv_rich_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
