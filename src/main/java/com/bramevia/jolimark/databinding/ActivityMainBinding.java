/*
 * Binds the activity_main layout to typed fields: a root ConstraintLayout plus nine child views,
 * among them two BLButtons, two RecyclerViews, two BLTextViews and a WebView. Both inflate
 * overloads end in bind, which can also wrap a tree inflated elsewhere. bind checks the nine ids
 * one after another and stops at the first absent one, throwing a NullPointerException that names
 * it. Only when all nine are found does it call the private constructor, so every public field of
 * a returned binding is non-null.
 */
package com.bramevia.jolimark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bramevia.jolimark.R;
import com.bramevia.libcommon.widget.titilebar.TitleBar;
import com.noober.background.view.BLButton;
import com.noober.background.view.BLTextView;
import com.tencent.smtt.sdk.WebView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BLButton btnPrint;

  @NonNull
  public final BLButton btnSearchDevice;

  @NonNull
  public final ImageView mainImg;

  @NonNull
  public final TitleBar mainTitlebar;

  @NonNull
  public final RecyclerView recBlue;

  @NonNull
  public final RecyclerView recNewblue;

  @NonNull
  public final BLTextView tvConnectedDev;

  @NonNull
  public final BLTextView tvNewconnectedDev;

  @NonNull
  public final WebView webviewContent;

  /**
   * Stores the views exactly as bind found them. It checks nothing itself, which is why it stays
   * private.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull BLButton btnPrint,
      @NonNull BLButton btnSearchDevice, @NonNull ImageView mainImg,
      @NonNull TitleBar mainTitlebar, @NonNull RecyclerView recBlue,
      @NonNull RecyclerView recNewblue, @NonNull BLTextView tvConnectedDev,
      @NonNull BLTextView tvNewconnectedDev, @NonNull WebView webviewContent) {
    this.rootView = rootView;
    this.btnPrint = btnPrint;
    this.btnSearchDevice = btnSearchDevice;
    this.mainImg = mainImg;
    this.mainTitlebar = mainTitlebar;
    this.recBlue = recBlue;
    this.recNewblue = recNewblue;
    this.tvConnectedDev = tvConnectedDev;
    this.tvNewconnectedDev = tvNewconnectedDev;
    this.webviewContent = webviewContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to create layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root rather than parent. The root
    // is added to parent only afterwards, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id before searching, so the exception below reports the first absent
    // view in order. With btn_print present but btn_search_device absent, the message names
    // btn_search_device and the later ids are never checked.
    int id;
    missingId: {
      id = R.id.btn_print;
      BLButton btnPrint = rootView.findViewById(id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btn_search_device;
      BLButton btnSearchDevice = rootView.findViewById(id);
      if (btnSearchDevice == null) {
        break missingId;
      }

      id = R.id.main_img;
      ImageView mainImg = rootView.findViewById(id);
      if (mainImg == null) {
        break missingId;
      }

      id = R.id.main_titlebar;
      TitleBar mainTitlebar = rootView.findViewById(id);
      if (mainTitlebar == null) {
        break missingId;
      }

      id = R.id.rec_blue;
      RecyclerView recBlue = rootView.findViewById(id);
      if (recBlue == null) {
        break missingId;
      }

      id = R.id.rec_newblue;
      RecyclerView recNewblue = rootView.findViewById(id);
      if (recNewblue == null) {
        break missingId;
      }

      id = R.id.tv_connected_dev;
      BLTextView tvConnectedDev = rootView.findViewById(id);
      if (tvConnectedDev == null) {
        break missingId;
      }

      id = R.id.tv_newconnected_dev;
      BLTextView tvNewconnectedDev = rootView.findViewById(id);
      if (tvNewconnectedDev == null) {
        break missingId;
      }

      id = R.id.webview_content;
      WebView webviewContent = rootView.findViewById(id);
      if (webviewContent == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnPrint, btnSearchDevice, mainImg,
          mainTitlebar, recBlue, recNewblue, tvConnectedDev, tvNewconnectedDev, webviewContent);
    }
    // Converts the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
