package app.feature

/** The sessions view model under the name the Koin module binds it as (AppModuleLambda case 2). */
typealias FeatureViewModel = app.session.SessionsViewModel
