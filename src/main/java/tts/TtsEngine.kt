/*
 * The voice settings' TTS names: an installed Android TTS engine, and the previewer (the speech controller).
 */
package tts

data class TtsEngine(val packageName: String, val label: String)

typealias TtsPreviewer = app.speech.SpeechController
