/*
 * Renders one of three navigation destinations, and kind picks which one. Kind 0 shows the version
 * screen, 1 shows a document named by the back-stack arguments, and any other value shows the
 * agent picker. Each screen gets callbacks that are built from the one shared navigator, each with
 * its own event code.
 */
package app.settings2

import F1.I_2
import S.m_2
import S.r_2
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
  val navigator: I_2,
  val kind: Int,
) : (AnimatedContentScope, NavBackStackEntry, r_2, Int) -> Unit {
  // Each callback is cached in its own replace group and rebuilt only when the navigator changes.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    composer: r_2,
    flags: Int,
  ) {
    when (kind) {
      0 -> {
        composer.a0(1553807873)
        val interveneChanged = composer.h(navigator)
        var onIntervene = composer.P()
        // A new NavigationHandler with code 4 is built and passed to k0 when h returns true for
        // the navigator or when P hands back m_2.a; otherwise the value from P is reused as is.
        if (interveneChanged || onIntervene === m_2.a) {
          onIntervene = NavigationHandler(navigator, 4)
          composer.k0(onIntervene)
        }
        composer.q(false)
        composer.a0(1553811152)
        val backChanged = composer.h(navigator)
        var onBack = composer.P()
        if (backChanged || onBack === m_2.a) {
          onBack = SessionEvent(navigator, 9)
          composer.k0(onBack)
        }
        composer.q(false)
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
          composer.a0(1553826416)
          val backChanged = composer.h(navigator)
          var onBack = composer.P()
          if (backChanged || onBack === m_2.a) {
            onBack = SessionEvent(navigator, 10)
            composer.k0(onBack)
          }
          composer.q(false)
          DocumentScreen(entry, onBack as () -> Unit, composer, 0)
        }
      }
      else -> {
        // Any kind other than 0 or 1, negatives included, lands here and shows the agent picker
        // with five callbacks, SessionEvent codes 11 through 15.
        composer.a0(1553369929)
        val closeChanged = composer.h(navigator)
        var onClose = composer.P()
        if (closeChanged || onClose === m_2.a) {
          onClose = SessionEvent(navigator, 11)
          composer.k0(onClose)
        }
        composer.q(false)
        composer.a0(1553372807)
        val firstChanged = composer.h(navigator)
        var onFirstOption = composer.P()
        if (firstChanged || onFirstOption === m_2.a) {
          onFirstOption = SessionEvent(navigator, 12)
          composer.k0(onFirstOption)
        }
        composer.q(false)
        composer.a0(1553375660)
        val secondChanged = composer.h(navigator)
        var onSecondOption = composer.P()
        if (secondChanged || onSecondOption === m_2.a) {
          onSecondOption = SessionEvent(navigator, 13)
          composer.k0(onSecondOption)
        }
        composer.q(false)
        composer.a0(1553378470)
        val thirdChanged = composer.h(navigator)
        var onThirdOption = composer.P()
        if (thirdChanged || onThirdOption === m_2.a) {
          onThirdOption = SessionEvent(navigator, 14)
          composer.k0(onThirdOption)
        }
        composer.q(false)
        composer.a0(1553380912)
        val fourthChanged = composer.h(navigator)
        var onFourthOption = composer.P()
        if (fourthChanged || onFourthOption === m_2.a) {
          onFourthOption = SessionEvent(navigator, 15)
          composer.k0(onFourthOption)
        }
        composer.q(false)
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
