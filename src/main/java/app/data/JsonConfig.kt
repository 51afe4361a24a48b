/*
 * The Json instance the settings actions write stored lists with: the connection store's own
 * (app.prefs.connectionJson), so what is written reads back the same way.
 */
package app.data

import app.prefs.connectionJson
import kotlinx.serialization.json.Json

object JsonConfig {
    val json: Json get() = connectionJson
}
