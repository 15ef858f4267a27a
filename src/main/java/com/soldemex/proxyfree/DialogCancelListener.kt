/*
 * Provides a dialog button listener that cancels its dialog for kind 0 or 1 and throws for any
 * other kind; FIRST_DIALOG and SECOND_DIALOG are shared instances.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface

//---Dismiss dialogs shown by the connect button---
class DialogCancelListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> dialog.cancel()
            1 -> dialog.cancel()
            else -> throw NullPointerException()
        }
    }

    companion object {
        @JvmField
        val FIRST_DIALOG = DialogCancelListener(0)

        @JvmField
        val SECOND_DIALOG = DialogCancelListener(1)
    }
}
