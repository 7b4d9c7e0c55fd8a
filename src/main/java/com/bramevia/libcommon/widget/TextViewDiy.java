/*
 * Turns a range of a TextView's text into a clickable link with optional colour, underline and
 * absolute size, and forwards taps to a listener. setSpan builds a SpannableString, applies a size
 * span and a ClickableSpan over the same range, sets the text and enables LinkMovementMethod.
 */
package com.bramevia.libcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TextViewDiy {

    public static void setSpan(final Context context,
                               TextView textView,
                               String strContent,
                               final boolean underLine,
                               final int textColorId,
                               int start,
                               int end,
                               final int textSizeSp,
                               final View.OnClickListener listener) {
        try {
            //去掉点击时的高亮背景;
            textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));

            //实现效果:加上超链接;
            SpannableString ss = new SpannableString(strContent);
            // Any negative start means 0 and any negative end means the full length, so -1 for
            // both covers the whole string. Indexes past the length make setSpan throw, and the
            // catch below swallows that, leaving the text unchanged.
            start = start > -1 ? start : 0;
            end = end > -1 ? end : strContent.length();

            // A size of 0 or less keeps the TextView's own text size; a positive sp value is
            // converted to pixels first.
            if (textSizeSp > 0) {
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sp2px(context, textSizeSp));
                ss.setSpan(ass, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // -1 表示使用默认的蓝色
                    int color = textColorId == -1 ? Color.BLUE : ContextCompat.getColor(context, textColorId);
                    ds.setColor(color);
                    ds.setUnderlineText(underLine);
                }
            };

            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod.getInstance());// 设置LinkMovementMethod才能响应点击
        } catch (Exception ex) {
            // Any failure, such as a null view or string or an out-of-range index, is only
            // printed.
            ex.printStackTrace();
        }
    }

    /**
     * Rounds sp times scaledDensity to the nearest pixel: 14sp at scaledDensity 2.625 gives
     * 36.75+0.5=37.25, which truncates to 37.
     */
    private static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
