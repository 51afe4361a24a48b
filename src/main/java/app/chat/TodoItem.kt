package app.chat

data class TodoItem(val content: String, val status: String, val priority: String)
