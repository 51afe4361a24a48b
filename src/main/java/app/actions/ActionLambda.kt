/*
 * Bundles many small callbacks into one Function0 whose invoke picks a branch by kind, treating
 * captured as the branch's receiver and argument as its payload. Most branches pass one field of
 * the payload to a captured callback, or write a state, and return Unit. Others build and return a
 * value: a status from current repository values, a ClientConfig, a scroll summary triple, a
 * serialization descriptor, or a map from names to indexes. Each branch casts to its own types, so
 * whoever builds the object must pair each kind with matching captured and argument objects, or
 * invoke throws ClassCastException. All values are read when invoke runs, not when the object is
 * built.
 */
package app.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import app.chat.ChatState
import app.chat.ComposerModel
import app.chat.Mention
import app.client.ClientConfig
import app.client.ClientOptions
import app.files.Attachment
import app.input.InputCallbacks
import app.input.InputLambda
import app.links.openLink
import app.agent.Agent
import app.model.Session
import app.nav.trimStack
import app.picker.ItemsState
import app.prefs.ToggleItem
import app.prompt.Suggestion
import app.schedule.ScheduleModel
import app.server.ServerState
import app.session.SessionViewModel
import app.settings.Settings
import app.settings.SettingsRepository
import app.speech.SpeechController
import app.speech.SpeechSession
import app.ui.ListEntry
import app.ui.MenuEntry
import app.ui.PickerEntry
import app.ui.SelectableItem
import app.ui.buildStatus
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeAgent
import java.time.DayOfWeek
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.internal.JsonException
import kotlinx.serialization.json.internal.namingStrategy

class ActionLambda(val captured: Any?, val kind: Int, val argument: Any?, ) : Function0<Any?> {
    /**
     * Fixes captured to the string "kotlin.Unit" and kind to 27, so invoke passes that string as
     * the first argument of h3.y_2.o.
     */
    constructor(argument: ObjectSerializer<*>, ) : this("kotlin.Unit", 27, argument)

    override fun invoke(): Any? {
        val unit = Unit
        val receiver = captured
        val arg = argument
        return when (kind) {
            0 -> {
                openLink(receiver as Context, (arg as LinkItem).url)
                unit
            }

            1 -> {
                // The text is read when invoke runs, so the job gets whatever the field holds at
                // that moment.
                val raw = (arg as MutableState<String>).value
                val model = receiver as RawInputModel
                model.launch(RawInputJob(raw, model, null))
                unit
            }

            2 -> {
                (receiver as Function1<String, Any?>).invoke((arg as ChoiceItem).value)
                unit
            }

            3 -> {
                // Runs the receiver's c function on the key, stores the result in its d map under
                // that key, replacing any earlier entry, and returns the result.
                val cache = receiver as D0.o_2
                val key = arg as String
                val computed = (cache.c as Function1<Any?, Any?>).invoke(key)
                (cache.d as HashMap<Any?, Any?>).put(key, computed)
                computed
            }

            4 -> run {
                val application = receiver as AndCodeApplication
                val server = application.serverRepository().state.value as ServerState
                // A missing session is allowed and gives buildStatus a null id.
                val session = application.sessionRepository().current.value as Session?
                buildStatus(
                    server,
                    session?.id,
                    (arg as SettingsRepository).settings.value as Settings,
                )
            }

            5 -> ClientConfig(
                ((receiver as StateFlow<*>).value as Settings).connection,
                (arg as SessionViewModel).clientOptions.value as ClientOptions,
            )

            6 -> {
                val items = receiver as List<String>
                (arg as MutableState<Any?>).value = ItemsState(items)
                unit
            }

            7 -> {
                // Posts the recognizer work to the main dispatcher rather than running it here, so
                // invoke returns before that work runs.
                Dispatchers.Main.dispatch(
                    EmptyCoroutineContext,
                    InputLambda(receiver as SpeechRecognizer, 3, arg as SpeechSession),
                )
                unit
            }

            8 -> {
                (receiver as Job).cancel(null)
                (arg as SpeechController).stop()
                unit
            }

            9 -> {
                (receiver as Function1<Any?, Any?>).invoke((arg as SelectableItem).key)
                unit
            }

            10 -> {
                (receiver as Function1<Any?, Any?>).invoke(arg as MenuEntry)
                unit
            }

            11 -> run {
                val listState = receiver as LazyListState
                val layout = listState.layoutInfo
                val window = B3.G_2.N(layout)
                val count = window.count
                val first = window.first
                val last = window.last
                // atEnd is true when there is nothing to measure, or when first is at least count
                // - 1 and last is at most total - offset + 4; for example, count 10, first 9, last
                // 12, total 10 and offset 0 give 9 < 9 false and 12 > 14 false, so atEnd is true.
                val atEnd = !(count != 0 && first != null && last != null &&
                    (first < count - 1 || last > window.total - window.offset + 4))
                val scrolling = listState.isScrollInProgress && !(arg as MutableState<Boolean>).value
                Triple(
                    atEnd,
                    scrolling,
                    Pair(layout.viewportSize.height, layout.totalItemsCount),
                )
            }

            12 -> {
                (receiver as Function1<Any?, Any?>).invoke((arg as PickerEntry).id)
                unit
            }

            13 -> {
                ((receiver as G0.b_2).b as Function1<Any?, Any?>).invoke((arg as OpenCodeAgent).name)
                unit
            }

            14 -> {
                ((receiver as InputCallbacks).onSelect as Function1<Any?, Any?>).invoke((arg as ListEntry).value)
                unit
            }

            15 -> {
                ((receiver as G0.b_2).d as Function1<Any?, Any?>).invoke(arg as String)
                unit
            }

            16 -> {
                ((receiver as G0.b_2).f as Function1<Any?, Any?>).invoke((arg as Suggestion).text)
                unit
            }

            17 -> {
                val callback = receiver as Function1<String, Any?>
                val id = (arg as Session).id
                callback.invoke(id)
                unit
            }

            18 -> {
                (receiver as Function1<Any?, Any?>).invoke(arg as Agent)
                unit
            }

            19 -> {
                val stack = arg as MutableIntState
                // When stack.h() is above 1 the stack is trimmed to one less; at 1 or below the
                // captured callback runs instead.
                if (stack.h() > 1) {
                    trimStack(stack, stack.h() - 1)
                } else {
                    (receiver as Function0<Any?>).invoke()
                }
                unit
            }

            20 -> {
                (receiver as ScheduleModel).firstDayOfWeek.value = (arg as DayOfWeek)
                unit
            }

            21 -> {
                val launcher = arg as ManagedActivityResultLauncher<Any?, Any?>
                val context = receiver as Context
                val settingsIntent = Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:${context.packageName}"),
                )
                // Below API 31 only the app details screen is tried; from 31 on, the exact alarm
                // request screen comes first and the details screen is the fallback.
                val intents = if (Build.VERSION.SDK_INT <
                    31
                ) {
                    listOf(settingsIntent)
                } else {
                    listOf(
                        Intent(
                            "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                            Uri.parse("package:${context.packageName}"),
                        ),
                        settingsIntent,
                    )
                }
                // Tries each intent in turn and stops at the first one that launches.
                for (intent in intents) {
                    // runCatching turns any failure of launcher.J into a move to the next intent;
                    // if every launch fails, the loop ends and nothing more happens.
                    if (runCatching { launcher.J(intent) }.isSuccess) break
                }
                unit
            }

            22 -> {
                (receiver as Function1<Boolean, Any?>).invoke(!(arg as ToggleItem).enabled)
                unit
            }

            23 -> {
                // The action runs only while no send is in progress; while one is, the call is
                // dropped.
                if (!(receiver as ChatState).isSending) {
                    (arg as Function0<Any?>).invoke()
                }
                unit
            }

            24 -> {
                (receiver as Function1<Any?, Any?>).invoke(arg as Mention)
                unit
            }

            25 -> {
                // Same guard as the send branch, keyed on isBusy: a busy composer ignores the
                // call.
                if (!(receiver as ComposerModel).isBusy) {
                    (arg as Function0<Any?>).invoke()
                }
                unit
            }

            26 -> run {
                val serializer = receiver as EnumSerializer<*>
                val values = serializer.a
                // The descriptor is named by the argument string and sized to the number of
                // values.
                val descriptor: PluginGeneratedSerialDescriptor = EnumDescriptor(arg as String, values.size)
                // Adds one element per value, in the order the values are stored, each with the
                // flag false.
                for (value in values) descriptor.b(
                    value.name,
                    false,
                )
                descriptor
            }

            27 -> buildSerialDescriptor(
                receiver as String,
                StructureKind.OBJECT,
                *arrayOf<SerialDescriptor>(),
                builder = BuilderLambda(15, arg as ObjectSerializer<*>),
            )

            28 -> {
                (receiver as Function1<Any?, Any?>).invoke(arg as Attachment)
                unit
            }

            else -> {
                // Maps every alternative element name to its index, lowercased when enum names are case-insensitive.
                val map = LinkedHashMap<String, Int>()
                val descriptor = receiver as SerialDescriptor
                val json = arg as Json
                val lowercase = json.configuration.decodeEnumsCaseInsensitive && descriptor.kind == SerialKind.ENUM
                val strategy = descriptor.namingStrategy(json)
                for (index in 0 until descriptor.elementsCount) {
                    // Only the first annotation of type JsonNames on each element is used; further
                    // ones are ignored.
                    val jsonNames = descriptor.getElementAnnotations(index).filterIsInstance<JsonNames>().firstOrNull()
                    if (jsonNames != null) {
                        for (name in jsonNames.names) {
                            putOrThrow(
                                map,
                                descriptor,
                                if (lowercase) name.lowercase() else name,
                                index,
                            )
                        }
                    }
                    // The element's own name is added lowercased in lowercase mode, or as given by
                    // the naming strategy when one is set; otherwise only its alternative names are added.
                    val elementName = if (lowercase) descriptor.getElementName(index).lowercase()
                        else strategy?.serialNameForJson(descriptor, index, descriptor.getElementName(index))
                    if (elementName != null) {
                        putOrThrow(
                            map,
                            descriptor,
                            elementName,
                            index,
                        )
                    }
                }
                // An empty result comes back as emptyMap rather than the empty LinkedHashMap.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }
        }
    }

}

/** kotlinx.serialization's private JsonNamesMap putOrThrow: one name may stand for one element only. */
private fun putOrThrow(map: MutableMap<String, Int>, descriptor: SerialDescriptor, name: String, index: Int) {
    val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
    if (name in map) {
        throw JsonException("The suggested name '$name' for $entity ${descriptor.getElementName(index)} is already one of the names for $entity ${descriptor.getElementName(map.getValue(name))} in $descriptor")
    }
    map[name] = index
}
