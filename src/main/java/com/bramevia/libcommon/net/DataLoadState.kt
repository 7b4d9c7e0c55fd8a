/*
 * Outcome of a data load: failed, succeeded, or no further pages.
 */
package com.bramevia.libcommon.net

enum class DataLoadState {
    FAIL, SUCCESS, NO_MORE
}
