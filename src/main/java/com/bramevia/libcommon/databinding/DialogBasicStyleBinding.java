/*
 * Binds the views of the dialog_basic_style layout to typed fields, so callers reach the title,
 * the body, both buttons, the bottom row and the two divider lines without their own lookups.
 * Either inflate method builds the view tree and passes it to bind. bind looks up each required
 * child by id and constructs the binding only when all of them are found, so a partly filled
 * binding is never returned. The root view serves both as getRoot and as dialogRootView.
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

public final class DialogBasicStyleBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the layout's own BLLinearLayout type
   * rather than a plain View.
   */
  @NonNull
  private final BLLinearLayout rootView;

  @NonNull
  public final View alertHLine;

  @NonNull
  public final View alertVLine;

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

  private DialogBasicStyleBinding(@NonNull BLLinearLayout rootView, @NonNull View alertHLine,
      @NonNull View alertVLine, @NonNull LinearLayout bottomLayout,
      @NonNull BLLinearLayout dialogRootView, @NonNull TextView negativeBtn,
      @NonNull TextView positiveBtn, @NonNull TextView tvDialogBody,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.alertHLine = alertHLine;
    this.alertVLine = alertVLine;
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
  public static DialogBasicStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached; the caller adds getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBasicStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive the root's layout params
    // from parent without adding it; attaching happens only in the step below, which needs a
    // non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_basic_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBasicStyleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.alert_h_line;
      View alertHLine = rootView.findViewById(id);
      if (alertHLine == null) {
        break missingId;
      }

      id = R.id.alert_v_line;
      View alertVLine = rootView.findViewById(id);
      if (alertVLine == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      // No lookup is made for this view, because the root itself must be a BLLinearLayout; any
      // other root type fails here with ClassCastException, not with the missing-view message.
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

      return new DialogBasicStyleBinding((BLLinearLayout) rootView, alertHLine, alertVLine,
          bottomLayout, dialogRootView, negativeBtn, positiveBtn, tvDialogBody, tvDialogTitle);
    }
    // Reached only through break, with id still holding the first lookup that returned null. For
    // example, a layout without the positive button ends here with id equal to R.id.positiveBtn,
    // and getResourceName turns that into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
