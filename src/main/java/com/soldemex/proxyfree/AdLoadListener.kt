package com.soldemex.proxyfree

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

/** Ad listener that makes the AdView visible. */
 class AdLoadListener(private val adView: AdView) : AdListener() {
    override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
    }

    override fun onAdClosed() {
        // no default action
    }
}
