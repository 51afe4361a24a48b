/*
 * The user-facing texts of the runtime side (labels, buttons, counts, errors). ResourceStrings
 * (RuntimeStrings in the Koin module) reads them from the app's string resources.
 */
package app.runtime2

interface Messages {
    fun getPrimaryLabel(): String
    fun getSecondaryLabel(): String
    fun getCancelButton(): String
    fun getCountLabel(count: Int): String
    fun getRetryMessage(): String
    fun getOkButton(): String
    fun getErrorTitle(): String
    fun getWarningMessage(): String
    fun getEmptyState(): String
    fun getSummaryText(): String
    fun getHeaderText(): String
    fun getVersionMessage(version: String, build: String?): String
    fun getNoticeText(): String
    fun getDialogTitle(): String
    fun getHintText(): String
    fun getStatusLabel(): String
    fun getAbiMessage(abi: String): String
    fun getPromptText(): String
    fun getFooterText(): String
    fun getNameMessage(name: String?): String
    fun getTooltipText(): String
    fun getDetailsText(): String
    fun getSizeRangeMessage(min: Long, max: Long): String
    fun getActionLabel(): String
    fun getCloseLabel(): String
    fun getSaveLabel(): String
    fun getLoadingText(): String
    fun getInfoText(): String
    fun getItemCountMessage(count: Int): String
    fun getBackLabel(): String
    fun getDeleteLabel(): String
    fun getEditLabel(): String
    fun getMenuTitle(): String
    fun getAddLabel(): String
    fun getSizeLabel(): String
    fun getPathMessage(path: String?): String
    fun getSearchHint(): String
    fun getRenameLabel(): String
    fun getCopyLabel(): String
}

/** The Koin module builds the resource-backed messages under this name. */
typealias RuntimeStrings = ResourceStrings
