package com.bramevia.libcommon.constant

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the created, not yet destroyed activities; a resumed activity moves to the end, so the
 * last one is the activity on top.
 */
class ActivityTracker {

    private val activities = mutableListOf<Activity>()

    fun beginTracking(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                activities.remove(activity)
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        })
    }

    fun tryGetCurrentActivity(): Activity? = activities.lastOrNull()

    /**
     * Finishes every tracked activity.
     */
    fun closeApp() {
        activities.toList().forEach { it.finish() }
    }
}
