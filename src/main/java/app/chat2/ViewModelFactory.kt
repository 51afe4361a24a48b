/*
 * Wraps a no-argument creator as a ViewModelProvider.Factory that ignores the requested class and
 * casts the creator's result unchecked.
 */
package app.chat2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory<T : ViewModel>(
    private val creator: () -> T
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
