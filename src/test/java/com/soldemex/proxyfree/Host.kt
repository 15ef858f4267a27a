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

fun waitUntil(seconds: Int = 20, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

// Waits for the SSTP stand-in to report the event
fun sstp.SstpServer.await(event: String) {
    val seen = mutableListOf<String>()
    waitUntil { events.poll()?.let { seen.add(it) }; event in seen }
}
