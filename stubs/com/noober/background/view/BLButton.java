// Stand-in for BackgroundLibrary's BLButton: a plain android.widget.Button that inflates from
// layout XML. The library's background attributes are not read; the platform view draws as usual.
package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BLButton extends Button {

    public BLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
