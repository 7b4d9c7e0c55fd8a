/*
 * Chooses the dialog icon: the layout default, hidden, or a drawable resource.
 */
package com.bramevia.libcommon.dialog

sealed class RichIconStyle {
    object Default : RichIconStyle()
    object Invisible : RichIconStyle()
    data class Visible(val iconRes: Int) : RichIconStyle()
}
