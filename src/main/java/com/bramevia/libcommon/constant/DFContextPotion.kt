/*
 * Subclasses FileProvider so that when Android creates this provider, its onCreate stores the
 * application context in static fields and starts the shared ActivityTracker. currentContext and
 * currentApplication are lateinit, so reading either before onCreate runs throws. currentActivity
 * asks that tracker for the current activity and may return null.
 */
package com.bramevia.libcommon.constant

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import androidx.core.content.FileProvider

class DFContextPotion : FileProvider() {


companion object {
        /**
         * 集中管理application
         */
        lateinit var currentApplication: Application

        /**
         * 集中管理全局context
         */
        lateinit var currentContext: Context

        val activityTracker = ActivityTracker()

        @JvmStatic
        fun currentActivity(): Activity? {
            return activityTracker.tryGetCurrentActivity()
        }

        /**
         * Scans running app processes for the entry whose pid matches this process. Returns null
         * if the list is null or no entry matches.
         */
        fun getProcessName(context: Context): String? {
            val pid = Process.myPid()
            var processName: String? = null
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = am.runningAppProcesses ?: return null
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName
                    break
                }
            }
            return processName
        }

    }


    override fun onCreate(): Boolean {
        // Android sets the provider's context before onCreate, and the !! throws if it is absent.
        currentContext = context!!
        currentApplication = currentContext.applicationContext as Application
        // This must come after currentApplication is assigned, since that value is what tracking
        // is started with.
        activityTracker.beginTracking(currentApplication)
        return super.onCreate()
    }

}
