// Stand-in for the app's backend: serves the endpoints under DataConstants.endpointURL (/api/test/v1/)
// and the admin base (/api/admin/) over HTTP on 127.0.0.1, answering each form-encoded POST from the Store.
package stubs.backend

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

object Backend {
    val store = Store()
    private var base: String? = null

    /** Starts the server once per JVM (port 0: a free one) and returns its base URL, e.g. http://127.0.0.1:PORT/ */
    @Synchronized
    fun start(port: Int = 0): String = base ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).let { server ->
        server.createContext("/") { exchange ->
            val form = Form(exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { it.isNotEmpty() }
                .groupBy({ URLDecoder.decode(it.substringBefore('='), "UTF-8") }, { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }))
            val reply = synchronized(store) {
                try { store.handle(exchange.requestURI.path, form) } catch (e: Exception) { Reply(500, JSONObject.quote(e.toString())) }
            }
            val bytes = reply.body.toByteArray()
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}/".also { base = it }
    }

    /** Back to the seed: recorded data, users, cards and orders are dropped, the backend is up again. */
    fun reset() = synchronized(store) { store.reset() }
}

fun main(args: Array<String>) {
    println(Backend.start(args.firstOrNull()?.toInt() ?: 0))
}
