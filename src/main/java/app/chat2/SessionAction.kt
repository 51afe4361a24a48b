package app.chat2

/** What a bulk session operation does to each chat it is given: archive it or delete it. */
enum class SessionAction { ARCHIVE, DELETE }
