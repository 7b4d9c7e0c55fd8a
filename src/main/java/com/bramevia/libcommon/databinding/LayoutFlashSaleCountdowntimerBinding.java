/*
 * Provides typed access to the seven TextViews of layout_flash_sale_countdowntimer, which sit
 * inside a LinearLayout root. Going by their ids, there is one view for days and a separate decade
 * and unit view for each of hours, minutes and seconds. inflate produces the view tree, and bind
 * checks every id before building the binding. No field is optional: a single absent view stops
 * the whole binding with an exception naming it.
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

public final class LayoutFlashSaleCountdowntimerBinding implements ViewBinding {
  /**
   * Private, and reachable through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDayUnit;

  @NonNull
  public final TextView tvHourDecade;

  @NonNull
  public final TextView tvHourUnit;

  @NonNull
  public final TextView tvMinDecade;

  @NonNull
  public final TextView tvMinUnit;

  @NonNull
  public final TextView tvSecDecade;

  @NonNull
  public final TextView tvSecUnit;

  private LayoutFlashSaleCountdowntimerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDayUnit, @NonNull TextView tvHourDecade, @NonNull TextView tvHourUnit,
      @NonNull TextView tvMinDecade, @NonNull TextView tvMinUnit, @NonNull TextView tvSecDecade,
      @NonNull TextView tvSecUnit) {
    this.rootView = rootView;
    this.tvDayUnit = tvDayUnit;
    this.tvHourDecade = tvHourDecade;
    this.tvHourUnit = tvHourUnit;
    this.tvMinDecade = tvMinDecade;
    this.tvMinUnit = tvMinUnit;
    this.tvSecDecade = tvSecDecade;
    this.tvSecUnit = tvSecUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFlashSaleCountdowntimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFlashSaleCountdowntimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation; when attachToParent is true it must
    // be non-null, because addView is called on it below.
    View root = inflater.inflate(R.layout.layout_flash_sale_countdowntimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFlashSaleCountdowntimerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // Lookups run for days, then hours, minutes and seconds, decade before unit, and the first
    // null stops the scan; later ids are not checked.
    missingId: {
      id = R.id.tv_day_unit;
      TextView tvDayUnit = (TextView) rootView.findViewById(id);
      if (tvDayUnit == null) {
        break missingId;
      }

      id = R.id.tv_hour_decade;
      TextView tvHourDecade = (TextView) rootView.findViewById(id);
      if (tvHourDecade == null) {
        break missingId;
      }

      id = R.id.tv_hour_unit;
      TextView tvHourUnit = (TextView) rootView.findViewById(id);
      if (tvHourUnit == null) {
        break missingId;
      }

      id = R.id.tv_min_decade;
      TextView tvMinDecade = (TextView) rootView.findViewById(id);
      if (tvMinDecade == null) {
        break missingId;
      }

      id = R.id.tv_min_unit;
      TextView tvMinUnit = (TextView) rootView.findViewById(id);
      if (tvMinUnit == null) {
        break missingId;
      }

      id = R.id.tv_sec_decade;
      TextView tvSecDecade = (TextView) rootView.findViewById(id);
      if (tvSecDecade == null) {
        break missingId;
      }

      id = R.id.tv_sec_unit;
      TextView tvSecUnit = (TextView) rootView.findViewById(id);
      if (tvSecUnit == null) {
        break missingId;
      }

      // The LinearLayout cast comes only after all seven lookups succeed, so a wrong root type
      // shows up as ClassCastException rather than the missing-view message.
      return new LayoutFlashSaleCountdowntimerBinding((LinearLayout) rootView, tvDayUnit,
          tvHourDecade, tvHourUnit, tvMinDecade, tvMinUnit, tvSecDecade, tvSecUnit);
    }
    // For example, if tv_min_unit is absent, the scan stops at the fifth lookup and id is
    // R.id.tv_min_unit, whether or not the two second views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
