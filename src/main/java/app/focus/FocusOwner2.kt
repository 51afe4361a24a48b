/*
 * The focus owner that chat2/SearchResetAction clears when search closes: a FocusManager.
 */
package app.focus

import androidx.compose.ui.focus.FocusManager

interface FocusOwner2 : FocusManager
