/*
 * Packs many unrelated one-argument callbacks into one class and picks the behaviour by the
 * caseIndex fixed at construction. Cases 0 and 2 fill a T4.a_2 with entries. Each entry pairs a
 * type with an AppDefinitions index, one shared scope and a kind: case 0 uses Singleton and case 2
 * uses Factory. The other cases cast their argument to the type the caller must supply, then
 * format, filter, trim or return it, and many only cast and return Unit. The argument is Any?, so
 * a wrong type for a case fails at runtime with a cast exception, not at compile time.
 */
package app.di

import android.graphics.Bitmap
import app.archive.ArchivedChat
import app.chat.ChatEvent
import app.chat.ChatViewModel
import app.chat.ui.AppSettingsStore
import app.chat.ui.SessionSelectionListener
import app.connection.ConnectionRepository
import app.dictionary.DictionaryStore
import app.feature.FeatureViewModel
import app.permission.NotificationCanceller
import app.preview.AntigravityAsset
import app.preview.UrlTarget
import app.runtime2.AdbConnector
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.LocalRuntimeManager
import app.runtime2.Messages
import app.runtime2.ProcessMonitor
import app.runtime2.ProviderRepository
import app.runtime2.ReadWriteLockGuard
import app.runtime2.RuntimeCommandRunner
import app.runtime2.RuntimeService
import app.session.ChatShare
import app.session.ErrorStrings
import app.session.PullRequestStatusStore
import app.session.ResourceStrings
import app.session.SessionManager
import app.session.SessionMonitor
import app.settings.ProviderAuthViewModel
import app.prefs.PreferenceStore
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.core.api.GitHubApiClient
import java.io.File
import java.util.Locale
import okhttp3.OkHttpClient
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonBuilder
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * caseIndex is never checked against a range, so any value outside 0 to 28, negatives included,
 * falls to the else branch, which expects a Bitmap.
 */
class AppModuleLambda(
    private val caseIndex: Int
) : Function1<Any?, Any?> {
    /**
     * Each branch returns either a computed value or Unit, so callers must know which case they
     * hold to read the result.
     */
    override fun invoke(module: Any?): Any? = when (caseIndex) {
        0 -> {
            val module = module as Module
            // All 25 entries in this case share this kind and the scope below, so changing either
            // here changes every one of them.
            val kind = Kind.Singleton
            val scope = ScopeRegistry.rootScopeQualifier

            // The AppDefinitions index links each type to its own definition. This case uses
            // indices 0 to 24, each once, in listing order rather than numeric order, so a new
            // type needs an unused index.
            val factory17 = S.n_2.e(BeanDefinition(scope, File::class, AppDefinitions(17), kind), module)
            // module.a is read once. When it is false, nothing is added to module.c, but S.n_2.e
            // is still called for every entry.
            val isCreatedAtStart = module.a
            if (isCreatedAtStart) {
                module.c.add(factory17)
            }
            val factory3 = S.n_2.e(BeanDefinition(scope, CoroutineScope::class, AppDefinitions(3), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory3)
            }
            val factory9 = S.n_2.e(BeanDefinition(scope, PreferenceStore::class, AppDefinitions(9), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory9)
            }
            val factory10 = S.n_2.e(BeanDefinition(scope, AppSettingsStore::class, AppDefinitions(10), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory10)
            }
            val factory11 = S.n_2.e(BeanDefinition(scope, SessionSelectionListener::class, AppDefinitions(11), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory11)
            }
            val factory12 = S.n_2.e(BeanDefinition(scope, NotificationCanceller::class, AppDefinitions(12), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory12)
            }
            val factory13 = S.n_2.e(BeanDefinition(scope, ResourceStrings::class, AppDefinitions(13), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory13)
            }
            val factory14 = S.n_2.e(BeanDefinition(scope, ErrorStrings::class, AppDefinitions(14), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory14)
            }
            val factory15 = S.n_2.e(BeanDefinition(scope, RuntimeService::class, AppDefinitions(15), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory15)
            }
            val factory16 = S.n_2.e(BeanDefinition(scope, ProviderRepository::class, AppDefinitions(16), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory16)
            }
            val factory18 = S.n_2.e(BeanDefinition(scope, DictionaryStore::class, AppDefinitions(18), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory18)
            }
            val factory19 = S.n_2.e(BeanDefinition(scope, OkHttpClient::class, AppDefinitions(19), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory19)
            }
            val factory20 = S.n_2.e(BeanDefinition(scope, ReadWriteLockGuard::class, AppDefinitions(20), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory20)
            }
            val factory21 = S.n_2.e(BeanDefinition(scope, Messages::class, AppDefinitions(21), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory21)
            }
            val factory22 = S.n_2.e(BeanDefinition(scope, AdbConnector::class, AppDefinitions(22), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory22)
            }
            val factory23 = S.n_2.e(BeanDefinition(scope, ProcessMonitor::class, AppDefinitions(23), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory23)
            }
            val factory24 = S.n_2.e(BeanDefinition(scope, RuntimeCommandRunner::class, AppDefinitions(24), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory24)
            }
            // Index 0 comes after index 24 here, because entries reach module.c in this listing
            // order, not by index.
            val factory = S.n_2.e(BeanDefinition(scope, LocalRuntimeManager::class, AppDefinitions(0), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory)
            }
            val factory1 = S.n_2.e(BeanDefinition(scope, LocalRuntimeLauncher::class, AppDefinitions(1), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory1)
            }
            val factory2 = S.n_2.e(BeanDefinition(scope, ConnectionRepository::class, AppDefinitions(2), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory2)
            }
            val factory4 = S.n_2.e(BeanDefinition(scope, GitHubApiClient::class, AppDefinitions(4), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory4)
            }
            val factory5 = S.n_2.e(BeanDefinition(scope, ChatShare::class, AppDefinitions(5), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory5)
            }
            val factory6 = S.n_2.e(BeanDefinition(scope, PullRequestStatusStore::class, AppDefinitions(6), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory6)
            }
            val factory7 = S.n_2.e(BeanDefinition(scope, SessionManager::class, AppDefinitions(7), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory7)
            }
            val factory8 = S.n_2.e(BeanDefinition(scope, SessionMonitor::class, AppDefinitions(8), kind), module)
            if (isCreatedAtStart) {
                module.c.add(factory8)
            }

            Unit
        }

        1 -> {
            val h = module as JsonBuilder

            // Sets three flags to true on the JsonBuilder; case 4 sets only c on the same type.
            h.c = true
            h.d = true
            h.a = true

            Unit
        }

        2 -> {
            val module = module as Module
            // Unlike case 0, these four entries use the Factory kind and indices 25 to 28. Each is
            // wrapped in FactoryInstanceFactory<*> and passed to module.a, with no flag check and no call to S.n_2.e.
            val kind = Kind.Factory
            val scope = ScopeRegistry.rootScopeQualifier

            val factory4 = BeanDefinition(scope, ChatViewModel::class, AppDefinitions(25), kind)
            module.a(FactoryInstanceFactory(factory4))
            val factory3 = BeanDefinition(scope, ConnectionViewModel::class, AppDefinitions(26), kind)
            module.a(FactoryInstanceFactory(factory3))
            val factory2 = BeanDefinition(scope, ProviderAuthViewModel::class, AppDefinitions(27), kind)
            module.a(FactoryInstanceFactory(factory2))
            val factory = BeanDefinition(scope, FeatureViewModel::class, AppDefinitions(28), kind)
            module.a(FactoryInstanceFactory(factory))

            Unit
        }

        3 -> {
            // Formats one byte as two lowercase hex digits. The Java formatter treats a negative
            // byte as unsigned, so 10 gives 0a and -1 gives ff. Case 6 does the same.
            val b = module as Byte
            "%02x".format(b)
        }

        4 -> {
            val h = module as JsonBuilder

            h.c = true

            Unit
        }

        // An argument that is not an CoroutineContext.Element throws. An CoroutineContext.Element that is not also a CoroutineDispatcher gives null
        // instead.
        5 -> {
            (module as CoroutineContext.Element) as? CoroutineDispatcher
        }

        6 -> {
            val b2 = module as Byte

            "%02x".format(b2)
        }

        7 -> {
            // Returns its argument unchanged, null included.
            module
        }

        8 -> {
            // The cast is the whole effect: a wrong type throws, and otherwise Unit is returned.
            // Cases 14 to 28 and the else branch follow the same pattern, each with its own type.
            module as SemanticsPropertyReceiver

            Unit
        }

        // A null or non-ArchivedChat argument throws before key() runs.
        9 -> {

            (module as ArchivedChat).key()
        }

        10 -> {
            val trailingUrlMatch = module as MatchResult
            val value = trailingUrlMatch.value

            // end starts past the last character and only moves left, so the result is always a
            // prefix of the matched text.
            var end = value.length
            // Only closing marks are listed, so an opening bracket or quote at the start of the
            // match is kept.
            val trailingPunctuation = ".,;:!?)]}'\"`"

            // Drop punctuation that the match picked up at its end.
            while (end > 0 && value[end - 1] in trailingPunctuation) {
                end--
            }

            // For foo). the loop drops the dot, then the bracket, and returns foo. A match made
            // only of these marks becomes an empty string.
            value.subSequence(0, end).toString()
        }

        11 -> {
            // Returns true to keep the File. The test looks only at the name, so it applies to
            // files as well as directories, and a name such as .cache fails even when it is not in
            // the ignored set.
            module as File
            // Skips ignored and hidden directories.
            (module.name !in AntigravityAsset.ignoredDirectoryNames && !module.name.startsWith("."))
        }

        12 -> {
            val file = module as File

            // Directories fail isFile before the extension is checked. The extension is lowercased
            // with Locale.ROOT, so a name ending in .PNG is tested exactly as .png would be,
            // whatever the device locale's casing rules.
            file.isFile && file.extension
              .lowercase(Locale.ROOT) in AntigravityAsset.supportedExtensions
        }

        13 -> {
            // Returns the string after the cast, and a null argument throws.
            module as String
        }

        14 -> {
            module as n0.d_2
            Unit
        }

        15 -> {
            module as String
            Unit
        }

        16 -> {
            module as String
            Unit
        }

        17 -> {
            module as String
            Unit
        }

        18 -> {
            module as String
            Unit
        }

        19 -> {
            module as Boolean

            Unit
        }

        20 -> {
            module as String
            Unit
        }

        21 -> {
            module as String
            Unit
        }

        22 -> {
            module as SemanticsPropertyReceiver
            Unit
        }

        23 -> {
            // The nullable cast makes this the only case among the Unit-returning branches that
            // accepts null.
            val s = module as String?
            Unit
        }

        24 -> {
            module as String
            Unit
        }

        25 -> {
            module as ChatEvent
            Unit
        }

        26 -> {
            module as String
            Unit
        }

        27 -> {
            module as UrlTarget
            Unit
        }

        28 -> {
            module as UrlTarget
            Unit
        }

        else -> {
            // Every caseIndex not listed above reaches this branch, so an unknown index with a
            // non-Bitmap argument throws here.
            module as Bitmap
            Unit
        }
    }
}
