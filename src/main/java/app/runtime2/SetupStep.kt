/*
 * The three steps of the sign-in setup that DispatchingAction posts as an installing step.
 */
package app.runtime2

enum class SetupStep { CHOOSE_PROFILE, AUTHORIZATION_READY, COMPLETE }
