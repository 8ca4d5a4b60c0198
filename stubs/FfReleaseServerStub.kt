/*
 * A stand-in for the project's release API, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 that answers the latest-release path FfAppUpdateManager asks for with the JSON of the
 * version it was started with, and 404 for any other path. Point the app at it with the system
 * property ff.update.url (main prints it). Run:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.FfReleaseServerStubKt
 *     -Dexec.args="1.0.5 8765"
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import love.forte.tools.ff.FfBuildConfig

val RELEASE_PATH = "/repos/" + FfBuildConfig.GITHUB_URL.removePrefix("https://github.com/") + "/releases/latest"

/** Starts the server; port 0 takes any free port (read it from server.address.port). */
fun startReleaseServer(version: String, port: Int = 0): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
        val found = exchange.requestURI.path == RELEASE_PATH
        val body = if (found) {
            """{"tag_name":"$version","html_url":"${FfBuildConfig.GITHUB_URL}/releases/tag/$version"}"""
        } else {
            """{"message":"Not Found"}"""
        }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startReleaseServer(args.getOrElse(0) { FfBuildConfig.VERSION }, args.getOrNull(1)?.toInt() ?: 8765)
    println("-Dff.update.url=http://127.0.0.1:${server.address.port}$RELEASE_PATH")
}
