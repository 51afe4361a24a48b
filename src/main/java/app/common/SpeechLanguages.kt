/*
 * Whether speech input can listen in a language: an offline speech model exists for it.
 */
package app.common

import android.content.Context
import app.speech.SpeechModels

@Suppress("UNUSED_PARAMETER")
fun isLanguageSupported(context: Context, language: String?): Boolean = SpeechModels.supports(language)
