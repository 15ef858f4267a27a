/*
 * Cancels the clicked dialog, whichever button was pressed.
 */
package app.adapter

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
