package app.navigation

import androidx.navigation.NavHostController

/** The screens' actions' name for the app's navigation controller (they navigate by route). */
typealias AppNavigator = NavHostController
