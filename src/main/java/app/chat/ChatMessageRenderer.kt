/*
 * Builds the Compose views for stored chat events. MessageBubble takes an accent colour, an
 * optional border and a headline from the event's subtype and status, then passes them to
 * SummaryContent inside a card. RenderMessageContent draws a submitted event's summary, a one-line
 * activity line derived from its tool calls, and a footer built from the error or the result.
 * StatusLabel draws a pill for a StreamState. buildChatItems turns a SubmitEvent into transcript
 * messages. The two small JSON helpers read a non-blank string primitive by key.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import theme.LocalAppColors
import ui.createBorderStroke

val json: Json = Json(builderAction = MappingFunction(5))
/**
 * Anchored at the very start of the text. DOT_MATCHES_ALL lets the lazy .*? span lines, and it
 * stops at the first closing tag.
 */
val TOOLS_BEFORE_SUMMARY_REGEX = Regex("^\\s*<tools-used-before-summary>.*?</tools-used-before-summary>", RegexOption.DOT_MATCHES_ALL)
/**
 * Matches a usage tag only at the end of the text, with no '<' inside it and optional trailing
 * whitespace.
 */
val USAGE_TAG_REGEX = Regex("<usage>[^<]*</usage>\\s*$")
/**
 * The (?m) flag makes ^ and $ apply per line. Group 1 captures the id made of letters, digits, '_'
 * or '-' on a line that continues with "(use SendMessage".
 */
val AGENT_ID_REGEX = Regex("(?m)^agentId:\\s*([A-Za-z0-9_-]+)\\s*\\(use SendMessage[^\\n]*$")

@Composable
fun RenderMessageContent(event: SubmitEvent, isStarted: Boolean, isFailed: Boolean) {
    // The description wins over the prompt, and blank text counts as missing. If both are missing,
    // no summary line is drawn.
    val summary = event.description
        ?.takeIf { !it.isBlank() }
        ?: event.prompt?.takeIf { !it.isBlank() }
    if (summary != null) {
        val bounded = remember(summary) { truncateText(summary, false) }
        val summaryStyle = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Content)
        Text(bounded.text, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 2, style = summaryStyle)
    }
    val toolCalls = event.toolCalls()
    // The most recent tool call that is still running or waiting to run.
    val runningCall = event.toolCalls().findLast { it.state == ToolState.RUNNING || it.state == ToolState.PENDING }
    // The activity line uses the first rule that applies: the running call's name with its detail,
    // then the count of all calls with the last tool's name, then a generic started text, else
    // nothing. For example, three finished calls ending with "grep" give the plural text for 3
    // combined with "grep".
    val activityText = when {
        runningCall != null -> {
            val message = runningCall.detail?.takeIf { !it.isBlank() }
            val toolName = runningCall.name
            if (message != null) {
                stringResource(2131756448, toolName, message)
            } else {
                stringResource(2131756447, toolName)
            }
        }
        toolCalls.isNotEmpty() -> {
            val toolCount = pluralStringResource(2131623950, toolCalls.size, toolCalls.size)
            val lastToolName = event.toolCalls().lastOrNull()?.name
            if (lastToolName != null) {
                stringResource(2131756450, toolCount, lastToolName)
            } else {
                toolCount
            }
        }
        isStarted -> stringResource(2131756451)
        else -> null
    }
    if (activityText != null) {
        val activityStyle = MaterialTheme.typography.labelSmall
        val activityColor = if (isStarted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        Text(activityText, color = activityColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = activityStyle)
    }
    // An error takes precedence over the result. The error colour applies only when isFailed, so
    // an error on a non-failed event is shown muted.
    val rawFooter = event.error?.takeIf { !it.isBlank() } ?: event.result
    if (rawFooter != null && !rawFooter.isBlank()) {
        val footer = remember(rawFooter) { truncateText(rawFooter, false) }
        val footerStyle = MaterialTheme.typography.bodySmall
        val footerColor = if (isFailed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
        val footerTextStyle = footerStyle.copy(color = footerColor, textDirection = TextDirection.Content)
        Text(footer.text, overflow = TextOverflow.Ellipsis, maxLines = 2, style = footerTextStyle)
    }
}

@Composable
fun MessageBubble(meta: StoredResponse, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val isStarted = meta.status == StreamState.STARTED
    val isFailed = meta.status == StreamState.FAILED
    val accentColor = when {
        isFailed -> MaterialTheme.colorScheme.error
        isStarted -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Only submitted events get a highlighted border, and only while started or after failing.
    val cardBorder = when {
        // Events other than SubmitEvent are never bordered, whatever their status.
        meta !is SubmitEvent -> null
        isFailed -> createBorderStroke(MaterialTheme.colorScheme.error.copy(alpha = 0.45f), 1)
        isStarted -> createBorderStroke(MaterialTheme.colorScheme.primary.copy(alpha = 0.35f), 1)
        else -> null
    }
    // This when has no else branch, so StoredResponse can have only these three subtypes.
    val headline = when (meta) {
        is CancelEvent -> meta.label ?: stringResource(2131755509)
        is ErrorEvent -> when (meta.kind.ordinal) {
            0 -> stringResource(2131755483)
            1 -> stringResource(2131755481)
            2 -> stringResource(2131755482)
            3 -> stringResource(2131755477)
            4 -> stringResource(2131755480)
            5 -> stringResource(2131755484)
            6 -> stringResource(2131755476)
            7 -> stringResource(2131755478)
            8 -> stringResource(2131755479)
            9 -> meta.detail?.takeIf { !it.isBlank() } ?: stringResource(2131755475)
            else -> throw NoWhenBranchMatchedException()
        }
        is SubmitEvent -> meta.title ?: stringResource(2131756444)
    }
    val date = meta.dateLabel
    val time = meta.timeLabel
    // Blank labels are dropped before the join. For example, "Mon" and "12:00" give "Mon · 12:00",
    // "Mon" and "" give "Mon", and two blank labels give null.
    val dateTime = remember(date, time) {
        listOfNotNull(
            meta.dateLabel?.takeIf { !it.isBlank() },
            meta.timeLabel?.takeIf { !it.isBlank() }
        ).takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }
    // The bubble always fills the width, but it reacts to taps only when meta.isClickable.
    val bubbleModifier = if (meta.isClickable) {
        modifier.fillMaxWidth(1.0f).clickable(onClick = onClick)
    } else {
        modifier.fillMaxWidth(1.0f)
    }
    val containerColor = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f))
    Card(modifier = bubbleModifier, shape = RoundedCornerShape(12), colors = containerColor, border = cardBorder) {
        SummaryContent(dateTime, meta, isStarted, isFailed, accentColor, headline)
    }
}

@Composable
fun SeparatorLine(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(1.0f).padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(14),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        content = separatorLineContent
    )
}

@Composable
fun StatusLabel(status: StreamState) {
    // The when over StreamState is exhaustive. The pill's background is the same colour at 14%
    // alpha, while its text uses that colour at full strength.
    val statusPair = when (status) {
        StreamState.STARTED -> Pair(stringResource(2131755508), MaterialTheme.colorScheme.primary)
        StreamState.FINISHED -> Pair(stringResource(2131755507), LocalAppColors.current.success)
        StreamState.FAILED -> Pair(stringResource(2131755506), MaterialTheme.colorScheme.error)
    }
    val statusLabel = statusPair.first
    val backgroundColor = statusPair.second
    val containerColor = backgroundColor.copy(alpha = 0.14f)
    Surface(shape = RoundedCornerShape(100), color = containerColor, contentColor = backgroundColor) {
        Text(statusLabel)
    }
}

/**
 * Returns null when the key is absent, the value is not a primitive, it is JSON null, or its
 * content is blank.
 */
fun getNonBlankValue(jsonObject: JsonObject, key: String): String? {
    return (jsonObject[key] as? JsonPrimitive)?.contentOrNull?.takeIf { value -> !value.isBlank() }
}

/**
 * Applies the same rule as getNonBlankValue, but to a plain map whose values may be any type.
 */
fun getNonBlankStringFrom(key: String, entries: Map<String, Any?>): String? {
    return (entries[key] as? JsonPrimitive)?.contentOrNull?.takeIf { !it.isBlank() }
}
