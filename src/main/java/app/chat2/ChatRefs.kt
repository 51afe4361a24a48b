package app.chat2

import app.session.ActiveChatSession
import sessions.ChatRef

/** The backend's chats as ItemListLoader lists them. */
internal suspend fun ActiveChatSession.listChats(): List<ChatRef> = listSessions().map { ChatRef(id, agent, it.id) }
