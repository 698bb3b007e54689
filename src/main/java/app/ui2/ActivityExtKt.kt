/*
 * Holds two extensions. One finds a sibling resource by adding a suffix to an existing resource's
 * entry name. The other copies the launch data of the activity's own intent onto another intent.
 */
@file:JvmName("ActivityExtKt")

package app.ui2

import logging.DebugLog
import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * For example, a drawable named "icon" with suffix "dark" looks up the drawable "icon_dark" in the
 * app's package. It returns 0 if getIdentifier finds no match or if resId is unknown and the
 * lookup throws.
 */
fun Context.getTargetResId(resId: Int, suffix: String): Int {
    return try {
        val targetName = "${resources.getResourceEntryName(resId)}_$suffix"
        val resourceTypeName = resources.getResourceTypeName(resId)
        val resId = resources.getIdentifier(targetName, resourceTypeName, this.packageName)
        resId
    } catch (e: Exception) {
        DebugLog.e("ActivityExt", "getTargetResId error e = ${e.message}")
        0
    }
}
fun Activity.copyIntentData(intent: Intent) {
    // Nothing is copied when the activity has no intent.
    val sourceIntent = this.intent ?: return
    intent.data = sourceIntent.data
    intent.action = sourceIntent.action

    val extras = sourceIntent.extras
    if (extras != null) {
        intent.putExtras(extras)
    }
}
