/*
 * Lists paired Bluetooth devices and devices found by discovery, and lets a tap on either list
 * test a printer connection to that device. initView registers for EventBus and Bluetooth
 * broadcasts, builds both lists and, after a delay, starts discovery, while mReceiver adds each
 * found device to newDevices. A tap records which list and row were used in clickType and
 * clickIndex, shows a progress dialog and connects through PrinterManager on a background thread.
 * onEventMainThread receives the outcome as an Event, dismisses the dialog and, on success, flags
 * the tapped row as connected.
 */
package com.bramevia.jolimark.ui

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramevia.jolimark.App
import com.bramevia.jolimark.R
import com.bramevia.jolimark.adapter.BuleItemAdapter
import com.bramevia.jolimark.adapter.BuleNewItemAdapter
import com.bramevia.jolimark.databinding.ActivityBluetoothSettingBinding
import com.bramevia.jolimark.utils.Event
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.jolimark.vo.BuleItemBean
import com.bramevia.libcommon.base.BaseAppCompatActivity
import com.bramevia.libcommon.extension.toast
import com.bramevia.libcommon.widget.titilebar.OnTitleBarBackListener
import com.jolimark.printerlib.VAR
import de.greenrobot.event.EventBus

class BluetoothSetting : BaseAppCompatActivity<BlueSetVM, ActivityBluetoothSettingBinding>() {

    /**
     * Null until the delayed task in initView calls initBluetooth, and still null afterwards on
     * hardware without Bluetooth.
     */
    private var btAdapter: BluetoothAdapter? = null
    private var printerManager: PrinterManager? = null
    private val REQUEST_CONNECT_DEVICE = 290
    private val REQUEST_ENABLE_BT = 292
    private var m_pDialog: ProgressDialog? = null
    private lateinit var blueAdapter: BuleItemAdapter
    private lateinit var newblueAdapter: BuleNewItemAdapter

    /**
     * Backs the paired list, which Bt_ReadyForScan fills; a row gets isConnect set when a
     * connection started from it succeeds.
     */
    private val connectedDevices: MutableList<BuleItemBean> = mutableListOf()
    /**
     * Backs the discovered list; mReceiver adds each unpaired address to it once.
     */
    private val newDevices: MutableList<BuleItemBean> = mutableListOf()
    private var connectDevice: String = ""
    /**
     * 1 means the last tap came from the paired list and 2 from the discovered list; together with
     * clickIndex it tells onEventMainThread which row to mark.
     */
    private var clickType: Int = 1
    private var clickIndex: Int = 0
    override fun getViewBinding(): ActivityBluetoothSettingBinding {
        return ActivityBluetoothSettingBinding.inflate(layoutInflater)
    }

    override fun initView() {
        super.initView()
        // Pairs with the unregister call in onDestroy; without this registration onEventMainThread
        // never receives connection results.
        EventBus.getDefault().register(this)
        //每次发现新设备时都会发出一次；
        val filter = IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 当 SCAN_MODE 改变时用广播通知；
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        //状态改变的广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver stays registered until onDestroy.
        registerReceiver(mReceiver, filter);

        printerManager = App().getPrinterManager()

        //已配对蓝牙
        binding.recBlueConnected.layoutManager = LinearLayoutManager(this)
        blueAdapter = BuleItemAdapter()
        binding.recBlueConnected.adapter = blueAdapter

        //新蓝牙
        binding.recBlueNew.layoutManager = LinearLayoutManager(this)
        newblueAdapter = BuleNewItemAdapter()
        binding.recBlueNew.adapter = newblueAdapter

        // One dialog is reused for every connection attempt: btConnect shows it and
        // onEventMainThread dismisses it.
        m_pDialog = ProgressDialog(this)
        m_pDialog!!.setMessage("连接中......")
        m_pDialog!!.isIndeterminate = false
        m_pDialog!!.setCanceledOnTouchOutside(false)


        // Waits 1.5 s, then cancels any discovery already running so a fresh scan starts; results
        // arrive through mReceiver as ACTION_FOUND. Without an adapter nothing is scanned; with
        // Bluetooth off the scan starts in onActivityResult once the user has turned it on.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                initBluetooth()
                if (btAdapter?.isEnabled != true) return
                if (btAdapter!!.isDiscovering) {
                    btAdapter!!.cancelDiscovery()
                }
                btAdapter!!.startDiscovery()
            }
        }, 1500)
    }

    override fun initEvent() {
        // clickType and clickIndex are read later in onEventMainThread to find the row to mark, so
        // each tap overwrites the previous tap's values.
        blueAdapter.setOnItemChildClickListener { adapter, view, position ->
            btConnect(connectedDevices[position].addres)
            connectDevice = connectedDevices[position].title
            clickType = 1
            clickIndex = position
        }
        newblueAdapter.setOnItemChildClickListener { adapter, view, position ->
            btConnect(newDevices[position].addres)
            connectDevice = newDevices[position].title
            clickType = 2
            clickIndex = position
        }
        binding.mainTitlebar.setOnTitleBarBackListener(object : OnTitleBarBackListener {
            override fun onLeftClick(v: View) {
                finish()
            }
        })

    }


    private fun initBluetooth() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and setup then ends with a
        // toast.
        btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (btAdapter == null) {
            toast(baseContext.getString(R.string.bt_not_available))
            return
        }
        // When Bluetooth is off, the paired list is filled and the scan started only after the user
        // agrees, in onActivityResult.
        if (!btAdapter!!.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT)
        } else {
            Bt_ReadyForScan()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CONNECT_DEVICE triggers no action here; only the enable-Bluetooth result leads
        // to scanning.
        when (requestCode) {
            REQUEST_CONNECT_DEVICE -> {}
            REQUEST_ENABLE_BT -> {
                if (resultCode == RESULT_OK) {
                    toast(baseContext.getString(R.string.open_bt_success))
                    Bt_ReadyForScan()
                    // Discovery starts here because the delayed task in initView returned early
                    // while the adapter was still off.
                    btAdapter!!.startDiscovery()
                } else {
                    toast(baseContext.getString(R.string.open_bt_faile))
                }
            }

        }


    }


    private fun Bt_ReadyForScan() {
        // bondedDevices is the system's set of paired devices, and each becomes a row with its
        // name and address; when none are paired, a single placeholder row is shown so the list is
        // not blank.
        val pairedDevices = btAdapter!!.bondedDevices
        if (pairedDevices.size > 0) {
            for (device in pairedDevices) {
                connectedDevices.add(BuleItemBean(device.name, device.address))
            }
        } else {
            connectedDevices.add(BuleItemBean("没有已匹配的蓝牙设备", ""))
        }
        blueAdapter.setList(connectedDevices)

    }

    private fun btConnect(btdAddress: String) {
        m_pDialog!!.show()
        // The two-way flag and the BT transport with the chosen address are set before connect is
        // called.
        printerManager!!.setOpenTwoWayFlag(false)
        printerManager!!.initRemotePrinter(VAR.TransType.TRANS_BT, btdAddress)
        // connect runs off the UI thread, and the dialog stays up until an Event reaches
        // onEventMainThread.
        object : Thread() {
            override fun run() {
                printerManager!!.connect()
            }
        }.start()
    }


    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.e("BULE", "====" + action)
            // 每当搜索到新设备时
            if (BluetoothDevice.ACTION_FOUND == action) {
                // The EXTRA_DEVICE extra may be absent, hence the nullable type and the null check
                // below.
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // 如果是已配对则不扫描；已列出的设备不再重复添加
                if (null == device || device.bondState == BluetoothDevice.BOND_BONDED || newDevices.any { it.addres == device.address }) return
                try {
                    newDevices.add(BuleItemBean(device.name, device.address))
                    // The same mutable list is passed each time, so the adapter shows every device
                    // found so far.
                    newblueAdapter.setList(newDevices)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    // EventBus成为订阅者，接收系统事件通知
    fun onEventMainThread(connectEvent: Event) {
        //提示连接信息，成功或失败。
        m_pDialog!!.dismiss()
        // The Event's msg code picks the outcome: 291 is handled as success, 292 as failure, 293
        // as already connected and 294 as missing configuration, each with its own toast; any
        // other code only dismisses the dialog.
        when (connectEvent.msg) {
            291 -> {
                Log.d("tag", "-------------------------连接成功")
                toast(baseContext.getString(R.string.test_connect_success))
                // clickType and clickIndex still hold the values from the last tap, so the row
                // flagged is the one tapped most recently.
                when (clickType) {
                    1 -> {
                        connectedDevices[clickIndex].isConnect = true
                        blueAdapter.setNewData(connectedDevices)
                    }
                    2 -> {
                        newDevices[clickIndex].isConnect = true
                        newblueAdapter.setNewData(newDevices)
                    }
                }

                // The printer connection is closed once the row has been marked.
                printerManager!!.close()
            }
            292 -> {
                Log.d("tag", "-------------------------连接失败")
                toast(baseContext.getString(R.string.connect_faile))
            }
            293 -> {
                Log.d("tag", "-------------------------已连接")
                toast(baseContext.getString(R.string.connect_exist))
            }
            294 -> {
                Log.d("tag", "-------------------------空")
                toast(baseContext.getString(R.string.config_null))
            }
        }
    }

    override fun onDestroy() {
        // Undoes the EventBus and receiver registrations made in initView; leaving either in place
        // would keep references to a finished activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        unregisterReceiver(mReceiver)

    }

}
