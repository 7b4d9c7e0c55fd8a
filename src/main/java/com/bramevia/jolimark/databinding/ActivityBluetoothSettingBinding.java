/*
 * Binds the activity_bluetooth_setting layout to typed fields: a root ConstraintLayout, a TitleBar
 * and two RecyclerViews. Both inflate overloads end in bind, which can also take a tree that was
 * inflated elsewhere. bind finds each child by id and throws if any one is absent, so no binding
 * it returns holds a null view.
 */
package com.bramevia.jolimark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bramevia.jolimark.R;
import com.bramevia.libcommon.widget.titilebar.TitleBar;

public final class ActivityBluetoothSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBar mainTitlebar;

  @NonNull
  public final RecyclerView recBlueConnected;

  @NonNull
  public final RecyclerView recBlueNew;

  private ActivityBluetoothSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TitleBar mainTitlebar, @NonNull RecyclerView recBlueConnected,
      @NonNull RecyclerView recBlueNew) {
    this.rootView = rootView;
    this.mainTitlebar = mainTitlebar;
    this.recBlueConnected = recBlueConnected;
    this.recBlueNew = recBlueNew;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the call return the layout root itself rather than parent, while
    // parent still supplies layout params. The root is added by hand afterwards, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bluetooth_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothSettingBinding bind(@NonNull View rootView) {
    // id keeps the last id searched for, so after a break it names the missing view. If
    // rec_blue_connected is absent, the title bar check passes and the message reports
    // rec_blue_connected.
    int id;
    missingId: {
      id = R.id.main_titlebar;
      TitleBar mainTitlebar = rootView.findViewById(id);
      if (mainTitlebar == null) {
        break missingId;
      }

      id = R.id.rec_blue_connected;
      RecyclerView recBlueConnected = rootView.findViewById(id);
      if (recBlueConnected == null) {
        break missingId;
      }

      id = R.id.rec_blue_new;
      RecyclerView recBlueNew = rootView.findViewById(id);
      if (recBlueNew == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityBluetoothSettingBinding((ConstraintLayout) rootView, mainTitlebar,
          recBlueConnected, recBlueNew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
