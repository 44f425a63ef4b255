// Shared plumbing of the two server stand-ins (not a real server): a JDK HttpServer on 127.0.0.1,
// JSON answers, query and body parsing.
package com.belbenix.playchannels.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class HttpStandIn {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    protected val gson = Gson()

    /** The bound port; port 0 at start picks a free one. */
    val port: Int get() = server?.address?.port ?: error("stand-in not started")

    protected abstract fun handle(exchange: HttpExchange)

    protected fun listen(port: Int) {
        // Daemon threads, so a test JVM can exit even if stop() is missed.
        executor = Executors.newCachedThreadPool { r -> Thread(r, javaClass.simpleName).apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runCatching { exchange.json(500, mapOf("success" to false, "message" to "Erro interno")) }
                } finally {
                    exchange.close()
                }
            }
            setExecutor(executor)
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    protected fun HttpExchange.json(status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.write(bytes)
    }

    protected fun HttpExchange.notFound() = json(404, mapOf("success" to false, "message" to "Não encontrado"))

    protected fun HttpExchange.query(): Map<String, String> =
        requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
            key to value
        }

    /** The JSON object of the request body, or null when the body is not one. */
    protected fun HttpExchange.jsonBody(): JsonObject? =
        runCatching { gson.fromJson(requestBody.reader().readText(), JsonObject::class.java) }.getOrNull()

    protected fun JsonObject.text(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
}
