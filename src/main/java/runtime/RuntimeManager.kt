package runtime

/** The local runtime's manager under the name the scheduling wait (scheduling/AppSettingsLoader) imports. */
typealias RuntimeManager = app.runtime2.LocalRuntimeManager
