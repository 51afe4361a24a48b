/*
 * A PreviewCommand carrying a status file, printed as Handoff(statusFile=...).
 */
package app.preview

import java.io.File

/** 핸드오프 명령 — 상태 파일 [statusFile]을 가진다. */
data class HandoffAction(val statusFile: File) : PreviewCommand {
    override fun toString(): String = "Handoff(statusFile=$statusFile)"
}
