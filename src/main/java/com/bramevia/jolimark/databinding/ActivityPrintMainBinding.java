/*
 * Binds the activity_print_main layout to typed fields: a root RelativeLayout, a BLTextView, an
 * ImageView, a WebView and a TextView. inflate builds the view tree and hands it to bind. bind
 * looks up each of the four children by id and either returns a binding with all of them set or
 * throws a NullPointerException naming the first missing id.
 */
package com.bramevia.jolimark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bramevia.jolimark.R;
import com.noober.background.view.BLTextView;
import com.tencent.smtt.sdk.WebView;

public final class ActivityPrintMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BLTextView printBtn;

  @NonNull
  public final ImageView printImg;

  @NonNull
  public final WebView printWebview;

  @NonNull
  public final TextView tvTitle;

  private ActivityPrintMainBinding(@NonNull RelativeLayout rootView, @NonNull BLTextView printBtn,
      @NonNull ImageView printImg, @NonNull WebView printWebview, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.printBtn = printBtn;
    this.printImg = printImg;
    this.printWebview = printWebview;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the returned view is the layout root. When attachToParent is
    // true the root is added to parent, which then must not be null.
    View root = inflater.inflate(R.layout.activity_print_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintMainBinding bind(@NonNull View rootView) {
    // Order matters for the error: print_btn is checked first, so if both print_btn and tv_title
    // are absent, only print_btn is reported.
    int id;
    missingId: {
      id = R.id.print_btn;
      BLTextView printBtn = rootView.findViewById(id);
      if (printBtn == null) {
        break missingId;
      }

      id = R.id.print_img;
      ImageView printImg = rootView.findViewById(id);
      if (printImg == null) {
        break missingId;
      }

      id = R.id.print_webview;
      WebView printWebview = rootView.findViewById(id);
      if (printWebview == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or the cast throws ClassCastException.
      return new ActivityPrintMainBinding((RelativeLayout) rootView, printBtn, printImg,
          printWebview, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
