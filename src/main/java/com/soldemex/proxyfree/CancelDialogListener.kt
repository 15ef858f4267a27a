/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface

/**
 *  Cancels the dialog
 */
object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
