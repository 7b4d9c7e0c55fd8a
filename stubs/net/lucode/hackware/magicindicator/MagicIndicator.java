// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.MagicIndicator: a plain
// FrameLayout that receives the pager's page events. The indicator drawing (its navigator) is not
// rebuilt, so the events are accepted and change nothing on screen.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
