/*
 * Supplies the user-facing text of Messages by looking up a string resource through the held
 * Context on every call, with no caching, so each result follows the Context's current
 * configuration, such as its locale. Plain getters pass only a resource id. Getters that take
 * arguments pass them as format arguments to getString, which formats them by java.util.Formatter
 * rules. The Context has to stay usable for as long as this object is asked for text.
 */
package app.runtime2

import android.content.Context

/**
 * Android resource-backed implementation of Messages.
 */
class ResourceStrings(private val context: Context) : Messages {
    /**
     * getString throws Resources.NotFoundException if the id has no value in the resource tables,
     * and every getter here shares that behaviour.
     */
    override fun getPrimaryLabel(): String = context.getString(com.dalvaro.andcode.R.string.primary_adapter)

    override fun getSecondaryLabel(): String = context.getString(com.dalvaro.andcode.R.string.secondary_adapter)

    override fun getCancelButton(): String = context.getString(com.dalvaro.andcode.R.string.cancel)

    /**
     * count is boxed as an Integer format argument, so the placeholder must accept an integer: %d
     * turns 3 into "3", while a %f specifier would throw IllegalFormatConversionException.
     */
    override fun getCountLabel(count: Int): String = context.getString(com.dalvaro.andcode.R.string.count_fmt, count)

    override fun getRetryMessage(): String = context.getString(com.dalvaro.andcode.R.string.retry_message)

    override fun getOkButton(): String = context.getString(com.dalvaro.andcode.R.string.ok)

    override fun getErrorTitle(): String = context.getString(com.dalvaro.andcode.R.string.error_title)

    override fun getWarningMessage(): String = context.getString(com.dalvaro.andcode.R.string.warning_message)

    override fun getEmptyState(): String = context.getString(com.dalvaro.andcode.R.string.empty_state)

    override fun getSummaryText(): String = context.getString(com.dalvaro.andcode.R.string.item_fmt)

    override fun getHeaderText(): String = context.getString(com.dalvaro.andcode.R.string.header_text)

    /**
     * build may be null, and a %s placeholder then prints the text "null". For example, version
     * "1.2" with no build puts "1.2" in the first placeholder and "null" in the second.
     */
    override fun getVersionMessage(version: String, build: String?): String = context.getString(com.dalvaro.andcode.R.string.version_fmt, version, build)

    override fun getNoticeText(): String = context.getString(com.dalvaro.andcode.R.string.notice_text)

    override fun getDialogTitle(): String = context.getString(com.dalvaro.andcode.R.string.dialog_title)

    override fun getHintText(): String = context.getString(com.dalvaro.andcode.R.string.hint)

    override fun getStatusLabel(): String = context.getString(com.dalvaro.andcode.R.string.status_label)

    /**
     * abi fills the single format placeholder unchanged.
     */
    override fun getAbiMessage(abi: String): String = context.getString(com.dalvaro.andcode.R.string.message_fmt, abi)

    override fun getPromptText(): String = context.getString(com.dalvaro.andcode.R.string.prompt_text)

    override fun getFooterText(): String = context.getString(com.dalvaro.andcode.R.string.footer_text)

    /**
     * A null name is passed through as is, and Formatter prints it as "null" for %s.
     */
    override fun getNameMessage(name: String?): String = context.getString(com.dalvaro.andcode.R.string.name_fmt, name)

    override fun getTooltipText(): String = context.getString(com.dalvaro.andcode.R.string.tooltip)

    override fun getDetailsText(): String = context.getString(com.dalvaro.andcode.R.string.details_text)

    /**
     * min and max are Longs and fill the placeholders in the order given, min first, unless the
     * resource uses explicit indices such as %2$d.
     */
    override fun getSizeRangeMessage(min: Long, max: Long): String = context.getString(com.dalvaro.andcode.R.string.size_range_fmt, min, max)

    override fun getActionLabel(): String = context.getString(com.dalvaro.andcode.R.string.action)

    override fun getCloseLabel(): String = context.getString(com.dalvaro.andcode.R.string.close)

    override fun getSaveLabel(): String = context.getString(com.dalvaro.andcode.R.string.save_label)

    override fun getLoadingText(): String = context.getString(com.dalvaro.andcode.R.string.loading)

    override fun getInfoText(): String = context.getString(com.dalvaro.andcode.R.string.info)

    /**
     * As with getCountLabel, count must meet an integer-compatible placeholder, so 12 becomes "12"
     * under %d.
     */
    override fun getItemCountMessage(count: Int): String = context.getString(com.dalvaro.andcode.R.string.item_count_fmt, count)

    override fun getBackLabel(): String = context.getString(com.dalvaro.andcode.R.string.back)

    override fun getDeleteLabel(): String = context.getString(com.dalvaro.andcode.R.string.delete_label)

    override fun getEditLabel(): String = context.getString(com.dalvaro.andcode.R.string.edit_label)

    override fun getMenuTitle(): String = context.getString(com.dalvaro.andcode.R.string.menu_title)

    override fun getAddLabel(): String = context.getString(com.dalvaro.andcode.R.string.add_label)

    override fun getSizeLabel(): String = context.getString(com.dalvaro.andcode.R.string.size_label)

    /**
     * A null path is forwarded unchanged and appears as "null" under a %s placeholder.
     */
    override fun getPathMessage(path: String?): String = context.getString(com.dalvaro.andcode.R.string.path_fmt, path)

    override fun getSearchHint(): String = context.getString(com.dalvaro.andcode.R.string.search_hint)

    override fun getRenameLabel(): String = context.getString(com.dalvaro.andcode.R.string.rename_label)

    override fun getCopyLabel(): String = context.getString(com.dalvaro.andcode.R.string.copy_label)
}
