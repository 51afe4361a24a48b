/*
 * A coroutine context element that DispatchFunction's folds count (kind 4) and look for (kind 5).
 */
package app.runtime

import kotlin.coroutines.CoroutineContext

interface CountElement : CoroutineContext.Element
