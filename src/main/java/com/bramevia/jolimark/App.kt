/*
 * Sets up process-wide services at start-up. The lifecycle manager is initialised and given the
 * base context in attachBaseContext, which runs before onCreate. onCreate then stores this
 * instance for itself and for BaseApp, and sets up toasts, logging and MMKV storage in that order.
 * initToast reads the stored application field, so it must run after that assignment. The printer
 * manager is fetched on first request and then cached.
 */
package com.bramevia.jolimark

import android.app.Application
import android.content.Context
import android.view.Gravity
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.libcommon.BaseApp
import com.getkeepsafe.relinker.ReLinker
import com.hjq.toast.ToastUtils
import com.hm.lifecycle.api.ApplicationLifecycleManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.mmkv.MMKV

class App : Application() {
    private var application: App? = null
    private var myPrinterManager: PrinterManager? = null
    /**
     * The first call fills the field from PrinterManager.getInstance(), and later calls return the
     * cached value.
     */
    fun getPrinterManager(): PrinterManager? {
        if (myPrinterManager == null) {
            myPrinterManager = PrinterManager.getInstance()
        }
        return myPrinterManager
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ApplicationLifecycleManager.init()
        ApplicationLifecycleManager.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        // The library (PictureSelectorUtil, DeviceUtils) reads the application from BaseApp.
        BaseApp.instance = this
        initToast()
        initLog()
        initMMKV()
    }

    private fun initToast() {
        ToastUtils.init(application)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
    }

    private fun initLog() {
        Logger.clearLogAdapters()
        // Each entry has no thread info and no stack frames, and every message is tagged
        // component.
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(3)
            .tag("component")
            .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }


    private fun initMMKV() {
        // Storage goes in an mmkv folder under the app's files directory, and MMKV's native
        // library is loaded through ReLinker.
        MMKV.initialize(filesDir.absolutePath + "/mmkv", object : MMKV.LibLoader {
            override fun loadLibrary(libName: String) {
                ReLinker.loadLibrary(this@App, libName)
            }
        })
    }
}
