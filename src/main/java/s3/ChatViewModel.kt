package s3

/** The backend registry under the name the session manager holds it by (its stateHolder). */
typealias ChatViewModel = app.connection.ConnectionRepository
