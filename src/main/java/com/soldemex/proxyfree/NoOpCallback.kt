package com.soldemex.proxyfree

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** An initialization listener that does nothing. */
object NoOpCallback : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // no default action
    }
}
