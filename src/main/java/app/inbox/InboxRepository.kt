package app.inbox

/** The navigation graph's name for the inbox view model. */
typealias InboxRepository = InboxViewModel
