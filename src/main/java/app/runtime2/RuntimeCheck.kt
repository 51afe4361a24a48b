/*
 * A check of the local runtime with its limits (RuntimeLimits: the loopback hosts and the connect
 * timeout that LoopbackReachable probes a port with).
 */
package app.runtime2

interface RuntimeCheck
