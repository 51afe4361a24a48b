/*
 * Parses list_models responses from a process's output and drives repeated list_models requests
 * until the model list settles. collectModelListEvents pulls lines and feeds each to
 * parseModelListResponse. The first successful response seeds the shared models field and starts
 * listModelsLoop in the given scope. Later responses are compared against that seed. The loop job
 * is cancelled whenever collection returns. The models field and failedAttempts live on the
 * instance and are never reset, so one fetcher serves a single collection.
 */
package app.runtime2

import app.dispatch2.TaskRunner
import app.session.ChatFilterFunction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class ModelListFetcher(private val json: Json) {
  /** Last known model list, seeded from the first list_models response. */
  private var models: List<ModelOption>? = null

  /**
   * Counts matching guard-phase responses across all calls, not failures only; compared against
   * maxAttempts.
   */
  private var failedAttempts = 0
  private val maxAttempts = 6

  private val retryDelayMs = 500L  // delay before each list_models request
  private val settleDelayMs = 2_000L

  /** Sends up to [maxAttempts] list_models requests, then calls [onDone] after a settle delay. */
  suspend fun listModelsLoop(send: (String) -> Unit, onDone: () -> Any?) {
    // With six attempts at 500 ms each, the last request goes out about 3 s after the start.
    for (attempt in 1..maxAttempts) {
      delay(retryDelayMs)
      try {
        send("{\"type\":\"control_request\",\"request_id\":\"list-$attempt\",\"request\":{\"subtype\":\"list_models\"}}")
      } catch (e: Exception) {
        // Cancellation is rethrown so cancelling the scope still stops the loop; any other send
        // error just ends the sending early.
        if (e is CancellationException) throw e
        break
      }
    }
    // The settle delay runs even when sending broke off early, and errors from onDone other than
    // cancellation are swallowed.
    delay(settleDelayMs)
    try {
      onDone()
    } catch (e: Exception) {
      if (e is CancellationException) throw e
    }
  }

  /**
   * Parses one output line as a list_models response.
   */
  private fun parseModelListResponse(line: String): ModelListResult {
    // Seed phase: first list_models response.
    if (models == null) {
      return when (val r = ModelListParser.parseModelList(
        line,
        json,
        ChatFilterFunction("init-1", 15),
      )) {
        is NoResponse -> ModelListPending  // not a list_models response
        is ErrorResponse -> FailedResult(r.message)
        is ModelList -> {
          models = r.models
          ModelListChanged(r.models)
        }
      }
    }
    // Guard phase: later list_models responses.

    return when (val r = ModelListParser.parseModelList(
      line,
      json,
      LambdaDispatch(11),
    )) {
      is NoResponse -> ModelListPending  // not a list_models response
      is ErrorResponse -> ModelListFailure(
        reason = "list_models: ${r.message}",
        models = models!!,
      )
      is ModelList -> {
        // Each further list counts. A changed list fails at once with the new models. Identical
        // lists stay pending until the sixth: counts 1 to 5 pending, 6 fails with the stored list.
        failedAttempts++
        val latest = r.models
        if (latest != models) {
          ModelListFailure(
            reason = null,
            models = latest,
          )
        } else if (failedAttempts >= maxAttempts) {
          ModelListFailure(
            reason = null,
            models = models!!,
          )
        } else {
          ModelListPending
        }
      }
    }
  }

  /** Consumes [nextLine] until the model list settles, fails or the output ends. Starts [listModelsLoop] once the first list arrives. */
  fun collectModelListEvents(
    scope: CoroutineScope,
    nextLine: TaskRunner,
    request: ListModelsRequest,
    options: ProcessCloseOrWaitAction,
  ): ModelListOutcome {
    var tempJob: Job? = null
    try {
      while (true) {
        val line = nextLine() ?: break
        when (val event = parseModelListResponse(line)) {
          ModelListPending -> {}
          is ModelListChanged -> {
            // ModelListChanged comes only from the seed phase, which runs while models is null, so
            // at most one loop is launched.
            tempJob = scope.launch { listModelsLoop(request, options) }
          }

          is ModelListFailure -> return ModelsState(
            note = event.reason,
            models = event.models,
          )

          is FailedResult -> return FailedState(
            reason = event.reason,
          )
        }
      }
      // When output ends, a seeded list is still reported with an explanatory reason; without one
      // the result is idle.
      return models?.let { ModelsState(it, "ended before list_models settled") } ?: ModelListIdle
    } finally {
      // Runs on every exit, including the early returns, so the request loop never outlives
      // collection.
      tempJob?.cancel(null)
    }
  }
}
