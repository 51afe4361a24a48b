/*
 * Packs many unrelated one-argument callbacks into one class and picks the behaviour by the
 * caseIndex fixed at construction. Cases 0 and 2 fill a Koin Module with entries. Each entry pairs a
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
import app.i18n.DictionaryStore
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
import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.prefs.PreferenceStore
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.core.api.GitHubApiClient
import java.io.File
import java.util.Locale
import okhttp3.OkHttpClient
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonBuilder
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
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
            val factory17 = SingleInstanceFactory(BeanDefinition(scope, File::class, null, AppDefinitions(17), kind, emptyList())).also { module.indexPrimaryType(it) }
            // module._createdAtStart is read once. When it is false, nothing is added to module.eagerInstances (prepareForCreationAtStart), but indexPrimaryType
            // is still called for every entry.
            val isCreatedAtStart = module._createdAtStart
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory17)
            }
            val factory3 = SingleInstanceFactory(BeanDefinition(scope, CoroutineScope::class, null, AppDefinitions(3), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory3)
            }
            val factory9 = SingleInstanceFactory(BeanDefinition(scope, PreferenceStore::class, null, AppDefinitions(9), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory9)
            }
            val factory10 = SingleInstanceFactory(BeanDefinition(scope, AppSettingsStore::class, null, AppDefinitions(10), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory10)
            }
            val factory11 = SingleInstanceFactory(BeanDefinition(scope, SessionSelectionListener::class, null, AppDefinitions(11), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory11)
            }
            val factory12 = SingleInstanceFactory(BeanDefinition(scope, NotificationCanceller::class, null, AppDefinitions(12), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory12)
            }
            val factory13 = SingleInstanceFactory(BeanDefinition(scope, ResourceStrings::class, null, AppDefinitions(13), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory13)
            }
            val factory14 = SingleInstanceFactory(BeanDefinition(scope, ErrorStrings::class, null, AppDefinitions(14), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory14)
            }
            val factory15 = SingleInstanceFactory(BeanDefinition(scope, RuntimeService::class, null, AppDefinitions(15), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory15)
            }
            val factory16 = SingleInstanceFactory(BeanDefinition(scope, ProviderRepository::class, null, AppDefinitions(16), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory16)
            }
            val factory18 = SingleInstanceFactory(BeanDefinition(scope, DictionaryStore::class, null, AppDefinitions(18), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory18)
            }
            val factory19 = SingleInstanceFactory(BeanDefinition(scope, OkHttpClient::class, null, AppDefinitions(19), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory19)
            }
            val factory20 = SingleInstanceFactory(BeanDefinition(scope, ReadWriteLockGuard::class, null, AppDefinitions(20), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory20)
            }
            val factory21 = SingleInstanceFactory(BeanDefinition(scope, Messages::class, null, AppDefinitions(21), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory21)
            }
            val factory22 = SingleInstanceFactory(BeanDefinition(scope, AdbConnector::class, null, AppDefinitions(22), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory22)
            }
            val factory23 = SingleInstanceFactory(BeanDefinition(scope, ProcessMonitor::class, null, AppDefinitions(23), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory23)
            }
            val factory24 = SingleInstanceFactory(BeanDefinition(scope, RuntimeCommandRunner::class, null, AppDefinitions(24), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory24)
            }
            // Index 0 comes after index 24 here, because entries reach module.c in this listing
            // order, not by index.
            val factory = SingleInstanceFactory(BeanDefinition(scope, LocalRuntimeManager::class, null, AppDefinitions(0), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory)
            }
            val factory1 = SingleInstanceFactory(BeanDefinition(scope, LocalRuntimeLauncher::class, null, AppDefinitions(1), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory1)
            }
            val factory2 = SingleInstanceFactory(BeanDefinition(scope, ConnectionRepository::class, null, AppDefinitions(2), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory2)
            }
            val factory4 = SingleInstanceFactory(BeanDefinition(scope, GitHubApiClient::class, null, AppDefinitions(4), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory4)
            }
            val factory5 = SingleInstanceFactory(BeanDefinition(scope, ChatShare::class, null, AppDefinitions(5), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory5)
            }
            val factory6 = SingleInstanceFactory(BeanDefinition(scope, PullRequestStatusStore::class, null, AppDefinitions(6), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory6)
            }
            val factory7 = SingleInstanceFactory(BeanDefinition(scope, SessionManager::class, null, AppDefinitions(7), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory7)
            }
            val factory8 = SingleInstanceFactory(BeanDefinition(scope, SessionMonitor::class, null, AppDefinitions(8), kind, emptyList())).also { module.indexPrimaryType(it) }
            if (isCreatedAtStart) {
                module.prepareForCreationAtStart(factory8)
            }

            Unit
        }

        1 -> {
            val h = module as JsonBuilder

            // Sets three flags to true on the JsonBuilder; case 4 sets only c on the same type.
            h.ignoreUnknownKeys = true
            h.isLenient = true
            h.encodeDefaults = true

            Unit
        }

        2 -> {
            val module = module as Module
            // Unlike case 0, these four entries use the Factory kind and indices 25 to 28. Each is
            // wrapped in FactoryInstanceFactory<*> and passed to module.indexPrimaryType, with no flag check and no prepareForCreationAtStart.
            val kind = Kind.Factory
            val scope = ScopeRegistry.rootScopeQualifier

            val factory4 = BeanDefinition(scope, ChatViewModel::class, null, AppDefinitions(25), kind, emptyList())
            module.indexPrimaryType(FactoryInstanceFactory(factory4))
            val factory3 = BeanDefinition(scope, ConnectionViewModel::class, null, AppDefinitions(26), kind, emptyList())
            module.indexPrimaryType(FactoryInstanceFactory(factory3))
            val factory2 = BeanDefinition(scope, ProviderAuthViewModel::class, null, AppDefinitions(27), kind, emptyList())
            module.indexPrimaryType(FactoryInstanceFactory(factory2))
            val factory = BeanDefinition(scope, FeatureViewModel::class, null, AppDefinitions(28), kind, emptyList())
            module.indexPrimaryType(FactoryInstanceFactory(factory))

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

            h.ignoreUnknownKeys = true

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
            module as DrawScope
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
