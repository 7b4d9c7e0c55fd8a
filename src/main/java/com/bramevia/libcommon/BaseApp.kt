/*
 * Application subclass that prepares shared services at startup. attachBaseContext initializes the
 * lifecycle manager and hands it the base context before onCreate runs. onCreate then publishes
 * the instance in the companion and sets up logging, toasts and MMKV storage, in that order.
 */
package com.bramevia.libcommon

import android.app.Application
import android.content.Context
import android.view.Gravity
import com.bramevia.libcommon.vo.DeviceInfoVO
import com.getkeepsafe.relinker.ReLinker
import com.hjq.toast.ToastUtils
import com.hm.lifecycle.api.ApplicationLifecycleManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.mmkv.MMKV

class BaseApp : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: Application
        var deviceInfoVo = DeviceInfoVO()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ApplicationLifecycleManager.init()
        ApplicationLifecycleManager.attachBaseContext(base)
    }
    override fun onCreate() {
        super.onCreate()
        // This must come before initToast, which reads instance.
        instance = this
        initLog()
        initToast()
        initMMKV()
        initARouter(instance)
    }

    private fun initToast() {
        ToastUtils.init(instance)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
    }

    private fun initARouter(application: Application){
    }
    private fun initLog() {
        // Clearing first keeps a second call from adding duplicate adapters.
        Logger.clearLogAdapters()
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(3)
            .tag("component")
            .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            // Returning true logs every priority and tag in any build.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }
    private fun initMMKV() {
        // Storage lives under filesDir/mmkv, and ReLinker loads MMKV's native library.
        MMKV.initialize(
            this.filesDir.absolutePath + "/mmkv",
            object : MMKV.LibLoader {
                override fun loadLibrary(libName: String) {
                    ReLinker.loadLibrary(this@BaseApp, libName)
                }
            })
    }
}
