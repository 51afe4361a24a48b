/*
 * Stand-in for the wake-word service, which on a phone listens for the wake phrase with the offline
 * speech model of [EXTRA_LANGUAGE]: the microphone and the recogniser are device parts that don't
 * run here. The settings start it (DocumentScreen.startWakeWordService) and stop it; started, it
 * keeps running until stopped.
 */
package app.wakeword

import android.app.Service
import android.content.Intent
import android.os.IBinder

class WakeWordService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        const val EXTRA_LANGUAGE = "language"
    }
}
