/*
 * Runs a foreground service that registers and unregisters the screen-recorder receiver and
 * reports status changes. onCreate moves the service to the foreground with a notification. Each
 * start command is then routed by its intent action: init registers ScreenRecorderReceiver with
 * this service's action dispatcher and emits OnInitialized, while stop unregisters the receiver
 * and stops the service. Each emitted status is broadcast and then handled in-process, where
 * OnInitialized is forwarded by name to the callback held in ScreenRecorderServiceState.
 */
package com.branevik.androidconnector.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.branevik.androidconnector.models.ScreenRecorderStatus
import com.branevik.androidconnector.models.ScreenRecorderStatusData
import com.branevik.androidconnector.receiver.ScreenRecorderReceiver
import com.branevik.androidconnector.receiver.ScreenRecorderServiceReceiver

class ScreenRecorderService : Service() {
    companion object {
        private const val ACTION_INIT = "action_init"
        private const val ACTION_STOP = "self_stop"

        /**
         * Builds the explicit intent that starts the service and triggers receiver registration.
         */
        @JvmStatic
        fun newService(context: Context) = Intent(
            context,
            ScreenRecorderService::class.java,
        ).apply { action = ACTION_INIT }

        /**
         * Reuses the same explicit intent and only replaces its action, so the stop command
         * reaches the running service.
         */
        @JvmStatic
        fun newStopService(context: Context) = newService(context).apply { action = ACTION_STOP }
    }

    private lateinit var context: Context
    private var mediaProjection: MediaProjection? = null

    override fun onCreate() {
        Log.d("unity", "Service OnCreate")
        super.onCreate()
        // Must be set before startForegroundService runs, because the notification builder reads
        // this lateinit field.
        context = this
        startForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        action(intent)
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so an init action registers the receiver again.
        return START_REDELIVER_INTENT
    }

    private fun action(intent: Intent?) {
        // A null intent or any other action does nothing.
        when (intent?.action) {
            ACTION_INIT -> initRegisterReceiver()
            ACTION_STOP -> unRegisterReceiver()
        }
    }

    private fun initRegisterReceiver() {
        ScreenRecorderReceiver.register(context, ::action)
        sendEvent(ScreenRecorderStatus.OnInitialized)
    }

    private fun unRegisterReceiver() {
        ScreenRecorderReceiver.unregister(context)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createNotification(): Notification {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id matches the channel that createNotificationChannel creates before
            // this builder runs.
            Notification.Builder(context, "ScreenRecorderService")
                .setContentTitle("Record Video")
                .setContentText("My Media Projection Service is running.")
                .build()
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
                .setContentTitle("Record Video")
                .setSubText("Video recording...")
                .build()
        }
    }

    private fun startForegroundService() {
        createNotificationChannel()
        val notification = createNotification()

        // On Android 14 and later the media-projection foreground type is passed explicitly, and
        // older versions use the two-argument call; both use notification id 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Log.d("unity", "startForeground start UPSIDE_DOWN_CAKE")
            startForeground(
                1000,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
            )
        } else {
            Log.d("unity", "startForeground start")
            startForeground(1000, notification)
        }
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android 8.0, and a null manager skips creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "ScreenRecorderService",
                "Elmevik Game",
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            val nm = getSystemService(NotificationManager::class.java)
            nm?.createNotificationChannel(channel)
        }
    }

    fun onChangeStatus(statusData: ScreenRecorderStatusData) {
        when (statusData.status) {
            ScreenRecorderStatus.OnStarted -> {
            }

            ScreenRecorderStatus.OnFail -> {
            }

            ScreenRecorderStatus.OnStop -> {
            }

            ScreenRecorderStatus.OnInitialized -> {
                // Only this branch acts: the constant's name, for example "OnInitialized", goes to
                // the shared callback if one is set.
                ScreenRecorderServiceState.callback?.invoke(statusData.status.name)
            }

            ScreenRecorderStatus.OnReject -> {
            }
        }
    }

    private fun sendEvent(status: ScreenRecorderStatus) {
        val statusData = ScreenRecorderStatusData(status)
        // Broadcasts first, then handles the same status in-process.
        sendBroadcast(ScreenRecorderServiceReceiver.newInstance(statusData))
        onChangeStatus(statusData)
    }
}
