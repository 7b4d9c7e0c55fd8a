/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.bramevia.libcommon.utils

object WalleChannel {
}
