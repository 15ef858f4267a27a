// Stand-in for the web address that serves the server list and the DNS list, which can't be
// reached here: serves the list files beside it (vpngate.txt, vpndns.txt) over HTTP on this
// machine, with {sstp} in them standing for the address of the SSTP stand-in.
package lists

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class ListServer(private val sstpAddress: String, private val dir: File = File("stubs/lists")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    // What the app's LISTSERVER setting is pointed at
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/repository/"

    fun start(): ListServer {
        server.createContext("/repository/") { exchange ->
            val file = File(dir, exchange.requestURI.path.substringAfterLast('/') + ".txt")
            if (file.isFile) {
                val body = file.readText().replace("{sstp}", sstpAddress).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
