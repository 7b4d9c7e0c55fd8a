/*
 * An empty view model that serves only as BluetoothSetting's type argument.
 */
package com.bramevia.jolimark.ui

import com.bramevia.libcommon.base.BaseViewModel

class BlueSetVM : BaseViewModel() {


}
