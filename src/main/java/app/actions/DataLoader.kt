/*
 * Runs LoadDataAction on the IO dispatcher as a coroutine body and publishes any non-null result
 * into a Compose state.
 */
package app.actions

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataLoader(private val context: Context, private val dataState: MutableState<LoadedData?>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Loading runs on IO, then execution resumes on the caller's dispatcher before the state
        // write below.
        val loaded = withContext(Dispatchers.IO, LoadDataAction(context))
        // Keep the current value when nothing was loaded
        if (loaded != null) {
            dataState.value = loaded
        }
    }
}
