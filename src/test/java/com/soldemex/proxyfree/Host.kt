package com.soldemex.proxyfree

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Runs the main looper, as the device would, until the activity starts another one
fun waitForActivity(activity: Activity, seconds: Int = 15): Intent {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("No activity was started")
}
