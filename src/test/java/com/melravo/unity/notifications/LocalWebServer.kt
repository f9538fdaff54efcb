package com.melravo.unity.notifications

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * The analytics server and the image host of a push, on this machine: it keeps each body posted to
 * /analytics and serves the PNG files of the app's drawables under /images/, noting each one asked for.
 */
class LocalWebServer : AutoCloseable {

    val posted = LinkedBlockingQueue<String>()
    val imagesServed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/analytics") { exchange ->
            posted.add(exchange.requestBody.readBytes().decodeToString())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.createContext("/images/") { exchange ->
            val image = File("src/main/res/drawable", exchange.requestURI.path.removePrefix("/images/"))
            if (image.isFile) {
                imagesServed.add(image.name)
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, image.length())
                exchange.responseBody.use { it.write(image.readBytes()) }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
