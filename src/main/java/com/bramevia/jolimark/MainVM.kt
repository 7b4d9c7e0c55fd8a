/*
 * MainVM adds nothing to BaseViewModel and has no members of its own.
 */
package com.bramevia.jolimark

import com.bramevia.libcommon.base.BaseViewModel

class MainVM : BaseViewModel() {
}
