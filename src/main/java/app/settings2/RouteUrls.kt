/*
 * Builds navigation route strings and Base64-encodes each free-text value, so slashes or query
 * characters inside paths, commands and URLs cannot split the route.
 */
package app.settings2

import java.util.Base64

val routeNames: Set<String> = setOf("chat", "settings", "schedules")

fun terminalRoute(directory: String?, command: String?): String {
  // Blank and null values are dropped, so terminalRoute(" ", null) yields plain "terminal".
  val args = listOfNotNull(
    directory?.takeIf { it.isNotBlank() }?.let { "directory=${encodeUrlSegment(it)}" },
    command?.takeIf { it.isNotBlank() }?.let { "command=${encodeUrlSegment(it)}" },
  )
  return if (args.isEmpty()) "terminal" else "terminal?${args.joinToString("&")}"
}

fun guestBrowserRoute(url: String): String =
  "guest-browser?url=${encodeUrlSegment(url)}"

fun codeViewerRoute(
  runtimeId: String,
  workspacePath: String,
  filePath: String,
): String = "code-viewer/${encodeUrlSegment(runtimeId)}/${encodeUrlSegment(workspacePath)}/${
  encodeUrlSegment(
    filePath
  )
}"

// URL-safe Base64 without padding, so the value fits in a single route segment.
fun encodeUrlSegment(value: String): String =
  Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray())

/**
 * Reverses encodeUrlSegment. Both directions use UTF-8, and malformed input throws
 * IllegalArgumentException.
 */
fun decodeUrlSegment(value: String): String =
  String(Base64.getUrlDecoder().decode(value))

/** The route builders under the names the screens' actions call them by. */
object RouteUrls {
  @JvmStatic
  fun terminalRoute(directory: String?, command: String?): String = app.settings2.terminalRoute(directory, command)

  @JvmStatic
  fun browserRoute(url: String): String = guestBrowserRoute(url)

  @JvmStatic
  fun encode(value: String): String = encodeUrlSegment(value)

  @JvmStatic
  fun decode(value: String): String = decodeUrlSegment(value)
}
