package com.example.luntan

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.Socket
import java.util.zip.DeflaterOutputStream

/**
 * Test helper for the stand-in of the app's servers (stubs/server.py, an HTTPS static file server
 * on 127.0.0.1:443 that the JVM reaches under the app's host names through -Djdk.net.hosts.file and
 * trusts through -Djavax.net.ssl.trustStore; stubs/prepare.sh makes those files in -Dstub.dir).
 * It serves a fresh copy of stubs/data, which tests change through [file] and [writePosts].
 */
object StubServer {
    /**
     * This path is relative to the working directory, as are the stubs/ paths below. The served
     * copy sits beside stubDir, so reset() never touches the cert, key or log.
     */
    private val stubDir = File(System.getProperty("stub.dir") ?: "target/stub").absoluteFile
    private val root = File(stubDir.parentFile, "stub-root")

    /** Starts the server once per JVM (Robolectric may load this object in more than one sandbox). */
    @Synchronized
    fun start() {
        // The guard is a system property rather than a field of this object because each
        // Robolectric sandbox gets its own copy of the object, while system properties are shared
        // by the whole JVM.
        if (System.getProperty("stub.started") != null) return
        // This check must come before starting the server. An old server on 443 would make
        // answers() true at once, and the tests would then read that server's files.
        check(!answers()) { "port 443 is already in use: stop the other server first" }
        reset()
        val process = ProcessBuilder(
            "python3", "stubs/server.py", root.path,
            File(stubDir, "cert.pem").path, File(stubDir, "key.pem").path
        ).redirectErrorStream(true).redirectOutput(File(stubDir, "server.log")).start()
        // Without this hook the python process would outlive the JVM and keep port 443 taken, so
        // the next run would fail the check above.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // The port is polled every 50 ms for up to 15 s. The loop stops early if the process has
        // already exited, because it would never answer.
        val deadline = System.currentTimeMillis() + 15_000
        while (!answers()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) {
                "stub server did not start, see ${File(stubDir, "server.log")}"
            }
            Thread.sleep(50)
        }
        System.setProperty("stub.started", "true")
    }

    /** Restores the served folder to a fresh copy of stubs/data (with its made files). */
    @Synchronized
    fun reset() {
        root.deleteRecursively()
        check(File("stubs/data").copyRecursively(root))
        // This step must follow the copy, because make_files.py writes into the fresh root.
        val made = ProcessBuilder("python3", "stubs/make_files.py", root.path).inheritIO().start().waitFor()
        check(made == 0) { "stubs/make_files.py failed" }
    }

    /** The served file for https://[host]/[path] (its folder exists); write or delete it. */
    fun file(host: String, path: String): File =
        File(root, "$host/${path.trimStart('/')}").also { it.parentFile.mkdirs() }

    /** Writes https://[host]/post/posts.dat in the app's format: 4-byte big-endian length, then zlib. */
    fun writePosts(host: String, json: String, bom: Boolean = false) {
        // The length prefix counts the BOM too. For example, "[]" with bom = true is written with
        // length 5.
        val data = (if (bom) byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) else ByteArray(0)) +
            json.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        // The length goes first, ahead of the compressed bytes. Closing the deflater through use()
        // finishes the zlib stream; toByteArray() still works after the close.
        DataOutputStream(out).writeInt(data.size)
        DeflaterOutputStream(out).use { it.write(data) }
        file(host, "post/posts.dat").writeBytes(out.toByteArray())
    }

    /** How many GETs of [path] the server has answered with [status] so far (from its log). */
    fun answered(path: String, status: Int): Int =
        File(stubDir, "server.log").readLines().count { "\"GET $path HTTP/1.1\" $status" in it }

    /**
     * This only tests that a TCP connection to the port succeeds; no TLS handshake is made.
     */
    private fun answers(): Boolean = try {
        Socket("127.0.0.1", 443).close(); true
    } catch (e: IOException) {
        false
    }
}
