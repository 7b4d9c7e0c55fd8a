/*
 * Builds a dialog that an outside touch cannot dismiss, with the inflated loading layout as its
 * content; the caller shows and dismisses it around the work.
 */
package com.bramevia.libcommon.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.bramevia.libcommon.databinding.DialogLoadingBinding

/**
 * Shows the dialog_loading animation on a transparent window while a request runs.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        // Clears the default dialog background so only the layout itself is drawn.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
