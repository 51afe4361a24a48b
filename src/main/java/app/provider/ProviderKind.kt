/*
 * The kind of backend a prompt goes to (MimeTypes.isNativeAttachment): the agents the app drives.
 */
package app.provider

typealias ProviderKind = app.agent.Agent
