/*
 * An issue or pull-request reference (type, number, title, url) under the name the chat's
 * callbacks take it by (ToolLambda kind 9).
 */
package app.chat

typealias GitHubReference = app.workspace.GitHubReference
