/*
 * Shows a list of Bluetooth printers, connects to the one the user taps, and prints a bitmap
 * captured from a bundled HTML page. initView registers the activity for EventBus events and
 * Bluetooth broadcasts and sets up two lists: paired devices and devices found by discovery. It
 * then requests permissions and loads the page into the WebView. Whatever the permission outcome,
 * initBluetooth runs and fills the paired list, asking the user to enable Bluetooth first if
 * needed. Connect and print calls go through printerManager, and their outcomes arrive as Event
 * objects whose msg code selects the reaction in onEventMainThread.
 */
package com.bramevia.jolimark

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramevia.jolimark.adapter.BuleItemAdapter
import com.bramevia.jolimark.adapter.BuleNewItemAdapter
import com.bramevia.jolimark.databinding.ActivityMainBinding
import com.bramevia.jolimark.utils.Event
import com.bramevia.jolimark.utils.FileUtils
import com.bramevia.jolimark.utils.PrintContent
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.jolimark.vo.BuleItemBean
import com.bramevia.libcommon.base.BaseAppCompatActivity
import com.bramevia.libcommon.extension.dp2px
import com.bramevia.libcommon.extension.toast
import com.jolimark.printerlib.VAR
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import de.greenrobot.event.EventBus
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * The PermissionsDispatcher annotation processor generates askNeedPermissionsWithPermissionCheck
 * and the two-argument onRequestPermissionsResult that this class calls.
 */
@RuntimePermissions
class MainActivity : BaseAppCompatActivity<MainVM,ActivityMainBinding>() {

    /**
     * Assigned in initView; every later use force-unwraps it, so clicks and events require
     * initView to have run first.
     */
    private var printerManager: PrinterManager? = null
    /**
     * These are activity request codes, kept apart from the Event msg values with the same numbers
     * handled in onEventMainThread.
     */
    private val REQUEST_CONNECT_DEVICE = 290
    private val REQUEST_ENABLE_BT = 292

    /**
     * Stays null until initBluetooth runs, and also on a device without Bluetooth; the search
     * button returns early in that case.
     */
    private var btAdapter: BluetoothAdapter? = null
    private lateinit var newblueAdapter: BuleNewItemAdapter
    private lateinit var blueAdapter: BuleItemAdapter

    /**
     * Rows backing blueAdapter, in the same order, so a click position indexes straight into it;
     * Bt_ReadyForScan only appends to it.
     */
    private val connectedDevices: MutableList<BuleItemBean> = ArrayList()
    /**
     * Discovered, unbonded devices backing newblueAdapter, kept free of duplicate addresses by
     * mReceiver.
     */
    private val newDevices: MutableList<BuleItemBean> = ArrayList()
    /**
     * Title of the last tapped row, shown in the label when code 291 arrives.
     */
    private var connectDevice: String = "";
    private var m_pDialog: ProgressDialog? = null

    /**
     * Page screenshot taken in onPageFinished; it is null until then or when screenshot fails, and
     * the print button passes it on as is.
     */
    var bitmap:Bitmap? = null

    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Lets onEventMainThread receive Event posts; onDestroy undoes this.
        EventBus.getDefault().register(this)

        // 注册广播接收服务
        val filter = IntentFilter()
        // mReceiver acts only on ACTION_FOUND; the other three actions are only logged.
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mReceiver, filter)
        printerManager = App().getPrinterManager()

        //设置蓝牙设备列表
        binding.recBlue.layoutManager = LinearLayoutManager(this)
        blueAdapter = BuleItemAdapter()
        binding.recBlue.adapter = blueAdapter

        val manager= LinearLayoutManager(this)
        binding.recNewblue.layoutManager =manager

        newblueAdapter = BuleNewItemAdapter()
        binding.recNewblue.adapter = newblueAdapter

        // The grant, denial and never-ask-again callbacks all call initBluetooth, so Bluetooth
        // setup happens either way.
        askNeedPermissionsWithPermissionCheck()


        initWeb()

        // The dialog must exist before any row tap or event, since btConnect and onEventMainThread
        // force-unwrap it.
        m_pDialog = ProgressDialog(this)
        m_pDialog!!.setMessage(resources.getString(R.string.connecting))
        m_pDialog!!.isIndeterminate = false
        m_pDialog!!.setCanceledOnTouchOutside(false)

    }

    private fun initWeb() {
        binding.webviewContent.settings.javaScriptEnabled = true
        // Makes InJavaScriptLocalObj reachable from page script as window.local_obj, which
        // onPageFinished uses to hand back the HTML.
        binding.webviewContent.addJavascriptInterface(InJavaScriptLocalObj(), "local_obj")
        binding.webviewContent.settings.setSupportZoom(true);          //支持缩放
        binding.webviewContent.settings.domStorageEnabled = true //支持DomStorage


        binding.webviewContent.requestFocus()
        // Together with loadWithOverviewMode, this lays out the page at viewport width and zooms
        // out so it fits.
        binding.webviewContent.settings.useWideViewPort = true //关键点
        binding.webviewContent.settings.loadWithOverviewMode = true

        binding.webviewContent.settings.setSupportZoom(true)
        binding.webviewContent.settings.setBuiltInZoomControls(true) // 设置显示缩放按钮



        binding.webviewContent.loadUrl("file:///android_asset/demo.html");

        binding.webviewContent.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // 把页面源码交给 JS 接口，并截取页面图片用于打印
                view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.outerHTML);")
                // This is the image btnPrint sends, so it is only set once the page has finished
                // loading.
                bitmap = screenshot(view)
            }
        }

        binding.webviewContent.webChromeClient = object : WebChromeClient() {}

    }

    override fun initEvent() {
        // The position indexes connectedDevices; a placeholder row passes its empty address to
        // btConnect.
        blueAdapter.setOnItemChildClickListener { adapter, view, position ->
            //连接设备
            btConnect(connectedDevices[position].addres)
            connectDevice = connectedDevices[position].title

        }
        newblueAdapter.setOnItemChildClickListener { adapter, view, position ->
            //连接设备
            btConnect(newDevices[position].addres)
            connectDevice = newDevices[position].title


        }
        binding.btnPrint.setOnClickListener {
            // The screenshot is converted by PrintContent.getPicData_Bmp before printerManager
            // sends it.
            printerManager!!.sendData(PrintContent.getPicData_Bmp(this, bitmap), this)
        }
        binding.btnSearchDevice.setOnClickListener {
            //扫描设备
            if (btAdapter == null) return@setOnClickListener
            // Cancels a scan already in progress, then starts a new one; each device found arrives
            // through mReceiver.
            if (btAdapter!!.isDiscovering) {
                btAdapter!!.cancelDiscovery()
            }
            btAdapter!!.startDiscovery()

        }

    }

    //权限控制函数
    @NeedsPermission(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ) //请求的权限
    /**
     * Called when all three permissions are granted.
     */
    fun askNeedPermissions() {
        initBluetooth()
    }

    @OnPermissionDenied(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ) //拒绝授权回调
    /**
     * A refusal still runs initBluetooth, the same as a grant.
     */
    fun askDenidePermissions() {
        initBluetooth()
    }

    @OnNeverAskAgain(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ) //访问被拒绝并不在询问回调
    fun asdNerPermissions() {
        initBluetooth()
    }

    private fun initBluetooth() {
        // Returns null when the device has no Bluetooth hardware.
        btAdapter = BluetoothAdapter.getDefaultAdapter()

        // 如果没有蓝牙适配器，那么这个设备就不支持蓝牙
        if (btAdapter == null) {
            toast(baseContext.getString(R.string.bt_not_available))
            return
        }

        // 如果蓝牙适配器没有启用 - 启用它
        if (!btAdapter!!.isEnabled) {
            // The user's answer returns in onActivityResult under REQUEST_ENABLE_BT.
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, REQUEST_ENABLE_BT)
        } else {
            Bt_ReadyForScan()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The REQUEST_CONNECT_DEVICE branch does nothing; only the enable request has handling.
        when (requestCode) {
            REQUEST_CONNECT_DEVICE -> {
            }
            REQUEST_ENABLE_BT -> if (resultCode == Activity.RESULT_OK) { //确认启用蓝牙
                toast(baseContext.getString(R.string.open_bt_success))
                // The paired list loads only once the user has switched Bluetooth on.
                Bt_ReadyForScan()
            } else { // 用户没有启用蓝牙
                toast(baseContext.getString(R.string.open_bt_faile))
            }
        }
    }
    //蓝牙准备好了，获取已配对的设备
    private fun Bt_ReadyForScan() {
        // 已配对设备
        val pairedDevices = btAdapter!!.bondedDevices

        // 如果有配对的设备
        if (pairedDevices.size > 0) {
            // Each bonded device becomes one row of name and address; the name comes from the
            // device and may be null.
            for (device in pairedDevices) {
                connectedDevices.add(
                    BuleItemBean(
                        device.name,
                        device.address
                    )
                )
            }
        } else {
            // With no bonded devices, a single placeholder row with an empty address fills the
            // list.
            connectedDevices.add(
                BuleItemBean(
                    "没有已匹配的蓝牙设备",
                    ""
                )
            )
        }
        blueAdapter.setList(connectedDevices)

    }
    //蓝牙连接
    private fun btConnect(btdAddress: String) {
        //设置弹框
        m_pDialog!!.show()
        //蓝牙连接函数需要采用异步的方式进行调用
        printerManager!!.setOpenTwoWayFlag(false)
        // The transport and address are configured here, before connect runs on the thread below.
        printerManager!!.initRemotePrinter(VAR.TransType.TRANS_BT, btdAddress)
        //创建新的线程，连接设备函数运行在新的线程
        object : Thread() {
            override fun run() {

                // connect blocks, so it runs off the main thread and its outcome comes back as an
                // Event.
                printerManager!!.connect()

            }
        }.start()


    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread. The dialog is
     * dismissed for every code; only 325 shows it again.
     */
    fun onEventMainThread(connectEvent: Event) {
        m_pDialog!!.dismiss()
        when (connectEvent.msg) {
            290 -> {
                m_pDialog!!.dismiss()
                toast(baseContext.getString(R.string.connecting))
            }
            291 -> {
                Log.d("tag", "-------------------------连接成功")

                binding.tvConnectedDev.text = "已连接的设备: $connectDevice"
                toast(baseContext.getString(R.string.test_connect_success))
                // The connection is closed straight after it succeeds, so connecting here only
                // tests the printer.
                printerManager!!.close()
            }
            292 -> {
                Log.d("tag", "-------------------------连接失败")
                binding.tvConnectedDev.text = "未连接到设备"
                toast(baseContext.getString(R.string.connect_faile))
                // After a failed connect, the configuration set in btConnect is reset.
                printerManager!!.resetConfig()
            }
            293 -> {
                Log.d("tag", "-------------------------已连接")
                toast(baseContext.getString(R.string.connect_exist))
            }
            294 -> {
                Log.d("tag", "-------------------------空")
                toast(baseContext.getString(R.string.config_null))
            }
            295 -> {
                m_pDialog!!.dismiss()
                Log.d("SEND_SUCCESS", "-------------------------发送成功")
                toast(baseContext.getString(R.string.send_success))
                // The close runs on its own thread so the main thread does not wait on it.
                if (printerManager!!.isConnected) {

                    object : Thread() {
                        override fun run() {

                            printerManager!!.close()

                        }
                    }.start()
                    Log.d("发送成功", "---------------- 关闭连接")
                }
            }
            296 -> {
                m_pDialog!!.dismiss()
                toast(baseContext.getString(R.string.send_failed))
                Log.d("SEND_FAILED", "-------------------------发送失败")
            }
            324 -> {
                m_pDialog!!.dismiss()
                toast(baseContext.getString(R.string.data_empty))
            }
            325 -> {
                // This reverses the dismiss at the top of the method, keeping the dialog open for
                // this code.
                m_pDialog!!.show()
            }
            326 -> toast(baseContext.getString(R.string.printing))
            336 -> //取消任务
                toast(baseContext.getString(R.string.task_cancel_success))
            337 -> toast(baseContext.getString(R.string.task_cancel_failed))
        }
    }

    //扫描广播接收者（实现了广播中的回调）
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Logs every received action, including the three that are not acted on.
            Log.e("BULE", "====$action")
            if (BluetoothDevice.ACTION_FOUND == action) {
                // The device extra may be missing, which is why it is null-checked below.
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Bonded devices are skipped here because Bt_ReadyForScan already lists them, and a
                // device already listed is not added again.
                if (device != null && device.bondState != BluetoothDevice.BOND_BONDED && newDevices.none { it.addres == device.address }) {
                    // Exceptions from adding a row or refreshing the list are only printed, so one
                    // bad device does not stop later broadcasts.
                    try {
                        newDevices.add(
                            BuleItemBean(
                                device.name,
                                device.address
                            )
                        )
                        // The whole list is passed again on every new device.
                        newblueAdapter.setList(newDevices)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the generated dispatcher, which then calls the annotated grant,
        // denial or never-ask-again method.
        onRequestPermissionsResult(requestCode, grantResults)
    }



    /**
     * Undoes both registrations made in initView: the EventBus registration before super.onDestroy
     * and the receiver after it.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

    inner class InJavaScriptLocalObj {
        @JavascriptInterface
        fun showSource(html: String) {
            Log.e("showHtml", "  -->: $html")
            htmlData = html
        }
    }

    /**
     * Holds the last HTML that showSource received; it starts empty.
     */
    private var htmlData = ""
    /**
     * Measuring with UNSPECIFIED specs gives the page its full content height, and the draw is
     * clipped to a width of dp2px(140f). For example, at density 2 and a measured height of 2000
     * px, the bitmap is 280 by 2000 pixels, and at ARGB_8888 its byteCount is 2,240,000.
     */
    fun screenshot(webView: WebView): Bitmap? {
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
        return try {
            val bitmap = Bitmap.createBitmap(
                dp2px(140f),
                webView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // White fill first, so transparent parts of the page come out white in the image.
            canvas.drawColor(Color.WHITE)
            webView.draw(canvas)

            Log.e("screenshot", "--> " + bitmap.byteCount)
            // A copy is written through FileUtils, and the same bitmap is then returned.
            FileUtils.saveFileBitmap(bitmap, "webviewpic.jpg", "/printpic")
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("screenshot", e.message.toString())
            // Any failure returns null; for example, createBitmap throws when the measured height
            // is 0.
            null
        }

    }

}
