/*
 * The voice settings' previewer effect (kind 3): when the route leaves, the preview stops and its engine is let go.
 */
package app.chat2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.speech.SpeechController

class PreviewerCallbacks(private val kind: Int, private val previewer: SpeechController) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
        if (kind == 3) {
            previewer.stop()
            previewer.holder.engine.release()
        }
    }
}
