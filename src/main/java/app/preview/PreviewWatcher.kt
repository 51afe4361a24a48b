/*
 * Detects changes to web-asset files under a directory by hashing each file's relative path, size
 * and modification time. watchFiles takes a baseline fingerprint, recomputes it after every
 * interval, and on a mismatch waits, retakes the baseline and fires the callback. Every tree walk
 * runs on the IO dispatcher. The extension set decides which files count, and the directory set
 * prunes whole subtrees.
 */
package app.preview

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Extensions are matched after lowercasing, so "INDEX.HTML" counts as html.
 */
val previewExtensions = setOf(
    "html", "htm", "css", "js", "mjs", "cjs", "jsx", "ts", "tsx", "vue", "svelte",
    "json", "svg", "png", "jpg", "jpeg", "gif", "webp", "avif", "ico",
    "woff", "woff2", "ttf", "otf", "wasm", "map", "xml", "txt",
)

val ignoredDirectories = setOf(
    "node_modules", ".git", "build", "dist", ".gradle", ".idea",
    ".next", ".nuxt", "target", "__pycache__", ".venv", "venv", "coverage", "out",
)

/**
 * [root] 아래 미리보기 대상 파일의 지문을 [pollIntervalMillis] 간격으로 폴링한다 — 지문이 바뀌면
 * 500ms 뒤 지문을 다시 잡고 [onChanged]를 호출한다. 끝나지 않으므로 취소는 호출부 코루틴에 맡긴다.
 */
suspend fun watchFiles(
    root: File,
    pollIntervalMillis: Long,
    onChanged: () -> Unit,
) {
    var previous = withContext(Dispatchers.IO) {
        computeFingerprint(root)
    }
    delay(pollIntervalMillis)
    while (true) {
        val current = withContext(Dispatchers.IO) { computeFingerprint(root) }
        if (current != previous) {
            delay(500L)
            // Retaking the baseline after the delay absorbs writes made during it, so they do not
            // trigger another callback on the next poll.
            previous = withContext(Dispatchers.IO) { computeFingerprint(root) }
            onChanged()
        }
        delay(pollIntervalMillis)
    }
}

/** 최대 4000개 파일의 상대 경로·크기·수정 시각으로 만든 해시. */
fun computeFingerprint(rootDir: File): Long {
    var hash = 1125899906842597L
    var i = 0

    // Once 4000 files are hashed, any returns true and stops the walk, so later files never change
    // the hash.
    rootDir.walkTopDown()
        .onEnter { directory -> directory == rootDir || directory.name !in ignoredDirectories }
        .filter { file -> file.isFile && file.extension.lowercase() in previewExtensions }
        .any { file ->
            if (i++ >= 4000) return@any true
            // Separators are turned into '/' so the same tree hashes alike on every platform.
            hash = 31L * hash + file.relativeTo(rootDir).path.replace(File.separatorChar, '/').hashCode()
            hash = 31L * hash + file.length()
            hash = 31L * hash + file.lastModified()
            false
        }
    return hash
}

/** The watcher under the name its callers import (chat/DelayedFileCleanup). */
object PreviewWatcher {
    suspend fun watchFiles(root: File, pollIntervalMillis: Long, onChanged: () -> Unit) =
        app.preview.watchFiles(root, pollIntervalMillis, onChanged)
}

/** The two sets under the names the Koin module's file filters read (AppModuleLambda cases 11 and 12). */
object AntigravityAsset {
    val ignoredDirectoryNames: Set<String> get() = ignoredDirectories
    val supportedExtensions: Set<String> get() = previewExtensions
}
