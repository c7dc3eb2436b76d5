package com.fenvolia.taskerm.util

import android.content.Context
import android.os.PowerManager

fun Int.toResString(context: Context, vararg args: Any?): String = context.getString(this, *args)

private val wakeLocks = HashMap<String, PowerManager.WakeLock>()

/**
 * Lets go of the partial wake lock kept under the tag, and with hold takes a new one (for at most
 * ten minutes).
 */
@JvmOverloads
fun pwl(context: Context, tag: String, hold: Boolean = false) = synchronized(wakeLocks) {
    wakeLocks.remove(tag)?.takeIf { it.isHeld }?.release()
    if (hold) {
        val lock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:$tag")
        lock.acquire(10 * 60 * 1000L)
        wakeLocks[tag] = lock
    }
}
