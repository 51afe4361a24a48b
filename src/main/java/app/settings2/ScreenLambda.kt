/*
 * Renders one of three navigation destinations, and kind picks which one. Kind 0 shows the version
 * screen, 1 shows a document named by the back-stack arguments, and any other value shows the
 * agent picker. Each screen gets callbacks that are built from the one shared navigator, each with
 * its own event code.
 */
package app.settings2

import androidx.navigation.NavHostController
import androidx.compose.runtime.Composer
import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import app.chat2.NavigationHandler
import app.inbox.AgentPicker
import app.inbox.DocumentScreen
import app.inbox.VersionScreen
import app.settings.DocumentEntry

/**
 * Every callback built below wraps the navigator, and kind is read on each call, so one instance
 * always renders the same destination.
 */
class ScreenLambda(
  val navigator: NavHostController,
  val kind: Int,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
  // Each callback is cached in its own replace group and rebuilt only when the navigator changes.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    composer: Composer,
    flags: Int,
  ) {
    when (kind) {
      0 -> {
        composer.startReplaceGroup(1553807873)
        val interveneChanged = composer.changedInstance(navigator)
        var onIntervene = composer.rememberedValue()
        // A new NavigationHandler with code 4 is built and passed to k0 when h returns true for
        // the navigator or when P hands back Composer.Empty; otherwise the value from P is reused as is.
        if (interveneChanged || onIntervene === Composer.Empty) {
          onIntervene = NavigationHandler(navigator, 4)
          composer.updateRememberedValue(onIntervene)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1553811152)
        val backChanged = composer.changedInstance(navigator)
        var onBack = composer.rememberedValue()
        if (backChanged || onBack === Composer.Empty) {
          onBack = SessionEvent(navigator, 9)
          composer.updateRememberedValue(onBack)
        }
        composer.endReplaceGroup()
        // The values from P are typed loosely, so they are cast to the function types
        // VersionScreen expects, and the UNCHECKED_CAST suppression covers these casts.
        VersionScreen(onIntervene as (Any?) -> Unit, onBack as () -> Unit, composer, 0)
      }
      1 -> {
        // The document is found by matching entry names against the docId string argument; when
        // nothing matches, this destination composes nothing and stores no back callback.
        val docId = backStackEntry.arguments?.getString("docId")
        val entry = DocumentEntry.all.firstOrNull { it.name == docId }
        if (entry != null) {
          composer.startReplaceGroup(1553826416)
          val backChanged = composer.changedInstance(navigator)
          var onBack = composer.rememberedValue()
          if (backChanged || onBack === Composer.Empty) {
            onBack = SessionEvent(navigator, 10)
            composer.updateRememberedValue(onBack)
          }
          composer.endReplaceGroup()
          DocumentScreen(entry, onBack as () -> Unit, composer, 0)
        }
      }
      else -> {
        // Any kind other than 0 or 1, negatives included, lands here and shows the agent picker
        // with five callbacks, SessionEvent codes 11 through 15.
        composer.startReplaceGroup(1553369929)
        val closeChanged = composer.changedInstance(navigator)
        var onClose = composer.rememberedValue()
        if (closeChanged || onClose === Composer.Empty) {
          onClose = SessionEvent(navigator, 11)
          composer.updateRememberedValue(onClose)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1553372807)
        val firstChanged = composer.changedInstance(navigator)
        var onFirstOption = composer.rememberedValue()
        if (firstChanged || onFirstOption === Composer.Empty) {
          onFirstOption = SessionEvent(navigator, 12)
          composer.updateRememberedValue(onFirstOption)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1553375660)
        val secondChanged = composer.changedInstance(navigator)
        var onSecondOption = composer.rememberedValue()
        if (secondChanged || onSecondOption === Composer.Empty) {
          onSecondOption = SessionEvent(navigator, 13)
          composer.updateRememberedValue(onSecondOption)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1553378470)
        val thirdChanged = composer.changedInstance(navigator)
        var onThirdOption = composer.rememberedValue()
        if (thirdChanged || onThirdOption === Composer.Empty) {
          onThirdOption = SessionEvent(navigator, 14)
          composer.updateRememberedValue(onThirdOption)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1553380912)
        val fourthChanged = composer.changedInstance(navigator)
        var onFourthOption = composer.rememberedValue()
        if (fourthChanged || onFourthOption === Composer.Empty) {
          onFourthOption = SessionEvent(navigator, 15)
          composer.updateRememberedValue(onFourthOption)
        }
        composer.endReplaceGroup()
        // Argument order matters: close comes first, then the options in code order 12 to 15,
        // matching AgentPicker's positional parameters.
        AgentPicker(
          onClose as () -> Unit,
          onFirstOption as () -> Unit,
          onSecondOption as () -> Unit,
          onThirdOption as () -> Unit,
          onFourthOption as () -> Unit,
          composer,
          0,
        )
      }
    }
  }
}
