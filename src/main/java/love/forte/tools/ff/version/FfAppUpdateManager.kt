/*
 * Checks the project's latest release and tells whether it is newer than this build. The system
 * property ff.update.url replaces the release URL.
 */
package love.forte.tools.ff.version

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import love.forte.tools.ff.FfBuildConfig

/**
 * Holds the result of one update check; the defaults (not checking, no version, no update, no
 * error) are also the state before any check has run.
 */
data class FfAppUpdateState(
    val checking: Boolean = false,
    val latestVersion: String? = null,
    val updateAvailable: Boolean = false,
    val error: String? = null,
)

class FfAppUpdateManager(
    private val currentVersion: String = FfBuildConfig.VERSION,
) {
    /**
     * The mutable flow is written only inside this class, and callers observe it through the
     * read-only state below.
     */
    private val _state = MutableStateFlow(FfAppUpdateState())
    val state: StateFlow<FfAppUpdateState> = _state.asStateFlow()

    /**
     * This is a getter, so the system property is read again on every check, and a value set after
     * the manager was built still takes effect. Without the property, the GitHub page URL becomes
     * the REST path: the github.com prefix is swapped for api.github.com/repos/, and
     * /releases/latest is appended.
     */
    private val releaseUrl: String
        get() = System.getProperty("ff.update.url")
            ?: FfBuildConfig.GITHUB_URL.replace("https://github.com/", "https://api.github.com/repos/") + "/releases/latest"

    /**
     * Marks the check as running and clears the previous error, then fetches the release tag off
     * the main thread. Any exception thrown while fetching is caught and stored as the error text.
     */
    suspend fun checkForUpdates() {
        _state.update { it.copy(checking = true, error = null) }
        val result = runCatching {
            withContext(Dispatchers.IO) {
                // A new client is built for each check, so every call uses the 10-second connect
                // timeout and the 15-second request timeout below.
                val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
                val request = HttpRequest.newBuilder(URI.create(releaseUrl))
                    .timeout(Duration.ofSeconds(15))
                    .header("Accept", "application/vnd.github+json")
                    .GET().build()
                val response = client.send(request, HttpResponse.BodyHandlers.ofString())
                // A status other than 200 throws an IllegalStateException whose message, such as
                // "HTTP 404", becomes the stored error text.
                check(response.statusCode() == 200) { "HTTP ${response.statusCode()}" }
                // If tag_name is missing, getValue throws, which is also recorded as an error. The
                // tag is kept exactly as served, for example "v1.0.5", so the v prefix is only
                // dropped inside compareVersions.
                Json.parseToJsonElement(response.body()).jsonObject.getValue("tag_name").jsonPrimitive.content
            }
        }
        // Success builds a fresh state, so checking and error fall back to their defaults. Failure
        // copies the current state and keeps the previous latestVersion and updateAvailable.
        _state.value = result.fold(
            onSuccess = { tag -> FfAppUpdateState(latestVersion = tag, updateAvailable = compareVersions(tag, currentVersion) > 0) },
            onFailure = { e -> _state.value.copy(checking = false, error = e.message ?: e.toString()) },
        )
    }

    companion object {
        /** Compares dotted versions number by number, ignoring a leading v; a missing part is 0. */
        fun compareVersions(a: String, b: String): Int {
            // Each part that is not a number counts as 0. For example, "v1.0.10" gives [1, 0, 10],
            // and "1.x" gives [1, 0].
            val left = a.trim().removePrefix("v").removePrefix("V").split('.').map { it.toIntOrNull() ?: 0 }
            val right = b.trim().removePrefix("v").removePrefix("V").split('.').map { it.toIntOrNull() ?: 0 }
            // The loop runs to the longer list, and missing parts read as 0. So "1.0" against
            // "1.0.0" compares [1, 0, 0] with [1, 0, 0] and returns 0, while "1.0.10" against
            // "1.0.4" returns a positive value at the third part (10 > 4).
            for (i in 0 until maxOf(left.size, right.size)) {
                val c = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
