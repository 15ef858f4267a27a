/*
 * Button listener that cancels its dialog and ignores which button fired.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface

/**
 * Cancels the dialog
 */
object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {
        p0.cancel()
    }
}
