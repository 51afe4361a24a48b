/*
 * Produces a new random UUID string on every call.
 */
package app.compose

import java.util.UUID

val UUID_SUPPLIER: () -> String = { UUID.randomUUID().toString() }
