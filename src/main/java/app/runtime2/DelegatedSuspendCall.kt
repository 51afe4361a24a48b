package app.runtime2

class DelegatedSuspendCall(
  private val runner: ModelListRunner,
  private val scope: LocalRuntimeRelease,
  private val block: DelegatedCoroutineGateFn,
) : DelegatedCoroutineGateFn {

  /**
   * Ignores the coroutine scope argument and returns whatever the runner produces for the stored
   * scope and block.
   */
  override suspend fun invoke(coroutineScope: kotlin.Any?): kotlin.Any? {
    return runner.run(scope, block)
  }
}
