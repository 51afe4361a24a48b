package app.runtime2

/**
 * Sends [command] through the holder's process manager.
 */
internal suspend fun forwardCommand(holder: SessionHolder, command: String): Boolean =
    holder.manager.sendCommand(command)
