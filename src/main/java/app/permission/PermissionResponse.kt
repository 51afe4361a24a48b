package app.permission

/**
 * A reply to a permission request. [response] is the wire value the server and the notification
 * actions carry: "once" allows this request, "always" also allows later ones of the same kind,
 * "reject" refuses it.
 */
enum class PermissionResponse(val response: String) {
    ONCE("once"),
    ALWAYS("always"),
    REJECT("reject"),
}

/** The same reply, under the names the session and backend code use. */
typealias PermissionRequest2 = PermissionResponse
typealias PermissionReply = PermissionResponse
