/*
 * Implements press-twice-to-exit: a first call sets a flag, shows a toast and starts a timer that
 * clears the flag after 2000 ms. A second call while the flag is still set closes the app through
 * the activity tracker.
 */
package com.bramevia.libcommon.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.extension.toast
import java.util.Timer
import java.util.TimerTask

object AppExitUtil {
    /**
     * 是否退出App
     */
    private var isExit = false

    /**
     * 双击退出App方法
     */
    fun exitByDoublePressed(context: Context) {
        //第一次按下时提示，2秒内再次按下则退出App
        if (!isExit) {
            // The flag lives in a singleton, so presses from any screen share one window.
            isExit = true
            toast(context.getString(R.string.click_double_to_exit))
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own background thread, not the main thread.
                    isExit = false
                    // Ends the timer's thread once its one task has run.
                    timer.cancel()
                }
            }, 2000)
        } else {
            exit(context)
        }
    }

    /**
     * 回到桌面
     */
    @Suppress("unused")
    private fun exitGoLauncher(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        context.startActivity(intent)
    }

    private fun exit(context: Context) {
        // Only a FragmentActivity context closes the app; any other context returns with nothing
        // done.
        if (context is FragmentActivity) {
            DFContextPotion.activityTracker.closeApp()
        }
    }
}
