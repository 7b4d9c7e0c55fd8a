package com.bramevia.libcommon.vo

/**
 * Device identifiers the host app fills in; each is empty until set.
 */
data class DeviceInfoVO(
    var deviceId: String = "",
    var simSerialNumber: String = "",
    var oaid: String = "",
    var macAddress: String = "",
    var imei: String = "",
)
