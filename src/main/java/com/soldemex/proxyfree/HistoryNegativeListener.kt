/*
 * Stateless handler for the history dialog's negative button, which only cancels that dialog.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface

object HistoryNegativeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
