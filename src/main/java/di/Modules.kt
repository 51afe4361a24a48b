package di

import app.di.AppModuleLambda
import org.koin.dsl.module

/** The app's singletons: AppDefinitions 0 to 24. */
val appModule = module { AppModuleLambda(0).invoke(this) }

/** The view models: AppDefinitions 25 to 28, built anew on each request. */
val viewModule = module { AppModuleLambda(2).invoke(this) }
