/*
 * Lets the recording service take its init and stop requests as broadcasts heard only inside the
 * app. register listens for the actions of the intents that ScreenRecorderService.newService and
 * newStopService build, keeps the receiver in a companion field so unregister can remove it, and
 * onReceive hands every matching intent unchanged to the dispatcher given to register.
 */
package com.branevik.androidconnector.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.branevik.androidconnector.services.ScreenRecorderService

/**
 * Forwards the service's init and stop intents, when they arrive as broadcasts, to the service's
 * dispatcher.
 */
class ScreenRecorderReceiver(private val dispatcher: (Intent?) -> Unit) : BroadcastReceiver() {
    companion object {
        private var receiver: ScreenRecorderReceiver? = null

        @JvmStatic
        fun register(context: Context, dispatcher: (Intent?) -> Unit) {
            val filter = IntentFilter()
            // Only the action strings are kept; the built intents themselves are dropped.
            filter.addAction(ScreenRecorderService.newService(context).action)
            filter.addAction(ScreenRecorderService.newStopService(context).action)
            receiver = ScreenRecorderReceiver(dispatcher).also { registerInApp(context, it, filter) }
        }

        @JvmStatic
        fun unregister(context: Context) {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
        }
    }

    override fun onReceive(context: Context, intent: Intent?) = dispatcher(intent)
}

/**
 * Registers a receiver that hears this app's own broadcasts only.
 */
internal fun registerInApp(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
    // RECEIVER_NOT_EXPORTED exists only from API 33.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        context.registerReceiver(receiver, filter)
    }
}
