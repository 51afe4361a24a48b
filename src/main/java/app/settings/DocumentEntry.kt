/*
 * The legal documents the settings screen opens (route settings-legal-document/{name}), each read
 * from a bundled text asset; japanesePath is the Japanese variant where one exists.
 */
package app.settings

enum class DocumentEntry(val defaultPath: String, val japanesePath: String? = null) {
    PRIVACY_POLICY("legal/privacy_policy.md"),
    TERMS_OF_USE("legal/terms_of_use.md"),
    THIRD_PARTY_SERVICES("legal/third_party_services.md"),
    OSS_LICENSES("legal/oss_licenses.md"),
    NOTICE_AGGREGATE("legal/notice_aggregate.md"),
    TRADEMARKS("legal/trademarks.md"),
    AUTH_DATA_FLOW("legal/auth_data_flow.md");

    companion object {
        val all: List<DocumentEntry> get() = entries
    }
}
