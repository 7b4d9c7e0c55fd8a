/*
 * Shows a web page and prints a capture of it. The print button measures the web view at its
 * natural size and draws it into a 140dp-wide bitmap on white. PrintContent turns that bitmap into
 * printer bytes, and PrinterManager sends them, reporting back only through EventBus.
 * onEventMainThread receives those Event codes on the main thread, drives the progress dialog and
 * toasts, and after a successful send closes the link and asks the view model to report the print.
 * The subscriber is registered in initView and stays registered until onDestroy, so it can receive
 * codes posted from the worker thread.
 */
package com.bramevia.jolimark.ui

import android.Manifest
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.view.View
import com.bramevia.jolimark.App
import com.bramevia.jolimark.R
import com.bramevia.jolimark.databinding.ActivityPrintMainBinding
import com.bramevia.jolimark.utils.Event
import com.bramevia.jolimark.utils.PrintContent
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.libcommon.base.BaseAppCompatActivity
import com.bramevia.libcommon.extension.dp2px
import com.bramevia.libcommon.extension.toast
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import de.greenrobot.event.EventBus
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * Print screen: opened with the page url and the department as extras ("url", "departMent"). It
 * shows the page; print sends the page's capture to the printer last set up in BluetoothSetting
 * and, once sent, reports the print to the server. Granted, denied and never-ask-again all go on
 * to loading the page.
 */
@RuntimePermissions
class PrintMainActivity : BaseAppCompatActivity<PrintVM, ActivityPrintMainBinding>() {

    /**
     * The shared printer link; sendData reports its outcome only through posted Event codes, never
     * through a return value.
     */
    private var printerManager: PrinterManager? = null
    /**
     * Progress dialog shown for code 325 (sending) and dismissed on every code that arrives.
     */
    private var m_pDialog: ProgressDialog? = null
    /**
     * Both fields default to empty when the extra is missing; url is loaded once permissions are
     * answered, and both go to updatePrint after a successful send.
     */
    private var url: String = ""
    private var departMent: String = ""

    /**
     * The last capture; it is replaced on each print press and is null when the capture threw.
     */
    var bitmap: Bitmap? = null

    override fun getViewBinding(): ActivityPrintMainBinding {
        return ActivityPrintMainBinding.inflate(layoutInflater)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        printerManager = App().getPrinterManager()

        url = intent.getStringExtra("url") ?: ""
        departMent = intent.getStringExtra("departMent") ?: ""
        binding.tvTitle.text = departMent

        binding.printWebview.settings.javaScriptEnabled = true
        binding.printWebview.webViewClient = object : WebViewClient() {}

        m_pDialog = ProgressDialog(this)
        m_pDialog!!.setMessage(resources.getString(R.string.connecting))
        m_pDialog!!.isIndeterminate = false
        m_pDialog!!.setCanceledOnTouchOutside(false)

        // The generated check loads the page through one of the three annotated methods below;
        // when every permission is already held, it goes straight to askNeedPermissions.
        askNeedPermissionsWithPermissionCheck()
    }

    override fun initEvent() {
        binding.printBtn.setOnClickListener {
            bitmap = screenshot(binding.printWebview)
            binding.printImg.setImageBitmap(bitmap)
            // A null capture gives null data, which sendData answers with code 324 (data empty); a
            // 20-pixel-wide capture, for example, becomes rows of (20 + 7) / 8 = 3 bytes.
            printerManager!!.sendData(PrintContent.getPicData_Bmp(this, bitmap), this)
        }
    }

    @NeedsPermission(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH
    )
    fun askNeedPermissions() {
        binding.printWebview.loadUrl(url)
    }

    @OnPermissionDenied(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH
    )
    fun askDenidePermissions() {
        binding.printWebview.loadUrl(url)
    }

    @OnNeverAskAgain(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH
    )
    fun asdNerPermissions() {
        binding.printWebview.loadUrl(url)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the answer to the generated dispatcher, which picks granted, denied or
        // never-ask-again; without this forwarding, none of the three loaders would run after the
        // system dialog.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /** Same capture as MainActivity.screenshot: the page's full height, 140dp wide, on white. */
    private fun screenshot(webView: WebView): Bitmap? {
        return try {
            // UNSPECIFIED in both directions lets the view report its content's natural size, so
            // measuredHeight covers the whole page rather than the screen.
            webView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
            // Only the height follows the page; the width is fixed at 140dp, so drawing wider than
            // that is clipped. A zero measured height makes createBitmap throw, and the catch
            // turns that into null.
            val bitmap = Bitmap.createBitmap(dp2px(140f), webView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The white fill comes first, so areas the page leaves transparent come out white.
            canvas.drawColor(Color.WHITE)
            webView.draw(canvas)
            bitmap
        } catch (e: Exception) {
            Log.e("screenshot", e.message.toString())
            null
        }
    }

    fun onEventMainThread(printEvent: Event) {
        // The dialog is dismissed for every code first and only 325 shows it again, so it is up
        // just while a send is in flight.
        m_pDialog!!.dismiss()
        when (printEvent.msg) {
            294 -> toast(baseContext.getString(R.string.config_null))
            295 -> {
                toast(baseContext.getString(R.string.send_success))
                if (printerManager!!.isConnected) {
                    // Keeps the socket close off the main thread.
                    object : Thread() {
                        override fun run() {
                            printerManager!!.close()
                        }
                    }.start()
                }
                // The report depends only on the send having succeeded, not on whether the link
                // was still open.
                viewModel.updatePrint(url, departMent)
            }
            296 -> toast(baseContext.getString(R.string.send_failed))
            324 -> toast(baseContext.getString(R.string.data_empty))
            325 -> m_pDialog!!.show()
        }
    }

    override fun onDestroy() {
        // Unregistering before super keeps the bus from holding this activity or delivering codes
        // to it after destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
