package com.bramevia.libcommon.utils

import android.app.ActivityManager
import android.content.Context

object AppUtils {
    /**
     * True when a process of the given package runs with foreground importance.
     */
    fun isForeground(context: Context, packageName: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.any {
            it.processName == packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
