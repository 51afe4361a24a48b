/*
 * A request to load again: each one is a new object, so a state that holds it changes every time
 * one is stored (LoadingStateUpdate).
 */
package app.chat

class LoadTrigger
