package com.dalvaro.andcode

import android.app.Application
import app.connection.ConnectionRepository
import app.permission.NotificationCanceller
import app.prefs.PreferenceStore
import org.koin.core.context.GlobalContext

/** The app's Application: the process-wide holder that the screens, services and startup code reach. */
class AndCodeApplication : Application() {
    // app/di, app/dispatch: objects of the Koin module (di.appModule, built by app.di.AppDefinitions)
    fun preferenceStore(): PreferenceStore = GlobalContext.get().get()

    fun notificationCanceller(): NotificationCanceller = GlobalContext.get().get()

    fun runtimeRegistry(): ConnectionRepository = GlobalContext.get().get()
}
