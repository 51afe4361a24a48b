/*
 * A row of the session list: one session with the runtime and agent it belongs to (TaskDispatcher
 * kind 15 lists them, kind 17 hands the picked one on).
 */
package app.chat2

typealias AgentEntry = app.session.RuntimeSessionRef
