/*
 * Writes the message and cause to the Android info log, tagged with the client's class name.
 */
package util.log

import android.util.Log
import app.adapter.ControlClient

fun logEvent(client: ControlClient, message: String, cause: Throwable?) {
    Log.i(client.javaClass.simpleName, message, cause)
}
