/*
 * Stand-in for the speech-input service, which on a phone listens to the microphone through the
 * offline speech model: the microphone and the recogniser are device parts that don't run here.
 * The settings only stop it (speech input switched off, its model deleted); started, it stops itself.
 */
package app.speech

import android.app.Service
import android.content.Intent
import android.os.IBinder

class SpeechRecognitionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
