// Stand-in for the licence server, for the tests and the start run: an HTTP server on 127.0.0.1
// that refuses every request (403) and keeps the paths it was asked for. It signs nothing, so no
// game it answers is ever licensed.
package com.example.pip.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class LicenseServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The path and query of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            exchange.sendResponseHeaders(403, -1)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
