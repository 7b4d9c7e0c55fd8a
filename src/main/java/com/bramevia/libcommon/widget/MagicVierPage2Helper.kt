/*
 * Keeps a MagicIndicator in step with a ViewPager2 by registering one page-change callback that
 * passes each scroll, selection and scroll-state event to the indicator with the same arguments.
 * The object holds no state, and each call to bind registers a further callback.
 */
package com.bramevia.libcommon.widget

import androidx.viewpager2.widget.ViewPager2

import net.lucode.hackware.magicindicator.MagicIndicator

object MagicVierPage2Helper {
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // positionOffset runs from 0 up to just under 1 between position and position + 1,
                // and the indicator uses it to place its highlight partway between tabs.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                magicIndicator.onPageScrollStateChanged(state)
            }
        }
        )
    }
}
