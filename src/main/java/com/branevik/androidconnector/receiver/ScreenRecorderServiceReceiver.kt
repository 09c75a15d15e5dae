/*
 * Carries recording status from the service back to the recorder: newInstance wraps a status as
 * the Parcelable extra of an intent with this package's status action, register listens for that
 * action inside the app through registerInApp, and onReceive hands each decoded status to the
 * callback.
 */
package com.branevik.androidconnector.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.branevik.androidconnector.models.ScreenRecorderStatusData

/**
 * Carries the recording service's status, as a ScreenRecorderStatusData, from the service to the
 * recorder.
 */
class ScreenRecorderServiceReceiver(private val callback: (ScreenRecorderStatusData) -> Unit) : BroadcastReceiver() {
    companion object {
        private const val ACTION_STATUS = "com.branevik.androidconnector.SCREEN_RECORDER_STATUS"
        private const val EXTRA_STATUS = "status"
        private var receiver: ScreenRecorderServiceReceiver? = null

        @JvmStatic
        fun newInstance(statusData: ScreenRecorderStatusData) =
            Intent(ACTION_STATUS).putExtra(EXTRA_STATUS, statusData)

        @JvmStatic
        fun register(context: Context, callback: (ScreenRecorderStatusData) -> Unit) {
            receiver = ScreenRecorderServiceReceiver(callback)
                .also { registerInApp(context, it, IntentFilter(ACTION_STATUS)) }
        }

        @JvmStatic
        fun unregister(context: Context) {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        // The typed getParcelableExtra overload exists only from API 33, so the deprecated one is
        // used; an intent with no status extra is ignored.
        intent.getParcelableExtra<ScreenRecorderStatusData>(EXTRA_STATUS)?.let(callback)
    }
}
