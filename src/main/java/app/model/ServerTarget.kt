/*
 * The backend a session error came from, under the name SessionCallback's error branch reads it by.
 */
package app.model

typealias ServerTarget = app.session.ActiveChatSession
