/*
 * Binds the layout_blue_item layout to typed fields: a root LinearLayout, two TextViews and a
 * BLTextView. The static inflate overloads create the tree and pass it to bind. bind resolves the
 * three children by id and returns a binding only if all are found, so its fields are never null.
 */
package com.bramevia.jolimark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bramevia.jolimark.R;
import com.noober.background.view.BLTextView;

public final class LayoutBlueItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blueTitle;

  @NonNull
  public final TextView tvConncetStyle;

  @NonNull
  public final BLTextView tvConnect;

  private LayoutBlueItemBinding(@NonNull LinearLayout rootView, @NonNull TextView blueTitle,
      @NonNull TextView tvConncetStyle, @NonNull BLTextView tvConnect) {
    this.rootView = rootView;
    this.blueTitle = blueTitle;
    this.tvConncetStyle = tvConncetStyle;
    this.tvConnect = tvConnect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBlueItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBlueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached and is added to parent only when attachToParent is true, in
    // which case parent must be non-null.
    View root = inflater.inflate(R.layout.layout_blue_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBlueItemBinding bind(@NonNull View rootView) {
    // Tracks the id being searched so that the thrown message names the view that was absent, for
    // example tv_conncet_style if blue_title exists but tv_conncet_style does not.
    int id;
    missingId: {
      id = R.id.blue_title;
      TextView blueTitle = rootView.findViewById(id);
      if (blueTitle == null) {
        break missingId;
      }

      id = R.id.tv_conncet_style;
      TextView tvConncetStyle = rootView.findViewById(id);
      if (tvConncetStyle == null) {
        break missingId;
      }

      id = R.id.tv_connect;
      BLTextView tvConnect = rootView.findViewById(id);
      if (tvConnect == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new LayoutBlueItemBinding((LinearLayout) rootView, blueTitle, tvConncetStyle,
          tvConnect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
