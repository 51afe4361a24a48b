package app.files

import app.shared.AppSupport
import org.json.JSONObject
import java.io.File

/** Changes the file's JSON object with [update] and writes it back, as AppSupport.updateJsonFile does. */
fun File.updateJsonFile(update: (JSONObject) -> Unit): Boolean = AppSupport.updateJsonFile(this) { update(this) }
