// Stand-in for BackgroundLibrary's BLLinearLayout: a plain android.widget.LinearLayout that inflates from
// layout XML. The library's background attributes are not read; the platform view draws as usual.
package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BLLinearLayout extends LinearLayout {

    public BLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
