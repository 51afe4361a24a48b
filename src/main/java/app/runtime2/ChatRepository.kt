/*
 * The local OpenCode runtime as a chat repository (SessionAvailabilityCheck, FetchMessagesAction): its runtime
 * state, its starter and auto-start setting, its connection state and its messages are ProviderRegistry's.
 */
package app.runtime2

typealias ChatRepository = ProviderRegistry
