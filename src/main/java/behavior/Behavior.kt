/*
 * What sending a message does while a run is going, as the chat's behaviour picker offers it; [id] is the value the
 * chat view model's send behaviour holds ("queue" defers the message, "interrupt" sends it at once).
 */
package behavior

enum class Behavior(val id: String) {
    INTERRUPT("interrupt"),
    QUEUE("queue"),
}
