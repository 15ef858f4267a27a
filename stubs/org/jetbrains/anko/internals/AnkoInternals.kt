// Replacement for Anko's AnkoInternals (Anko is not served): starts an activity with its extras.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Any>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        params.forEach { (key, value) -> intent.putExtra(key, value as Serializable?) }
        ctx.startActivity(intent)
    }
}
