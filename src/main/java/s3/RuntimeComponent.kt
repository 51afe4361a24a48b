package s3

/** A part of the local runtime that the install action names: the agents (OPEN_CODE, …). */
typealias RuntimeComponent = app.agent.Agent
