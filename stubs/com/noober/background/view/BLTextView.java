// Stand-in for BackgroundLibrary's BLTextView: a plain android.widget.TextView that inflates from
// layout XML. The library's background attributes are not read; the platform view draws as usual.
package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BLTextView extends TextView {

    public BLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
