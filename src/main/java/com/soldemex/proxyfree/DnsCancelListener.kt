/*
 * Shared dialog button handler that just cancels the dialog it is attached to.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface

object DnsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
