/*
 * updatePrint sends the given web URL and department as the url and departMent query parameters to
 * the stampRecord endpoint through launchGo, with no dialog shown.
 */
package com.bramevia.jolimark.ui

import com.bramevia.jolimark.api.PrintMainApi
import com.bramevia.libcommon.base.BaseViewModel

class PrintVM : BaseViewModel() {

    fun updatePrint(webUrl: String, departMent: String) {
        launchGo(
            block = {

                var map = mutableMapOf<String, Any>()
                map["url"] = webUrl
                map["departMent"] = departMent
                PrintMainApi.service.requestPrintData(map)
            }, isShowDialog = false)
    }

}
