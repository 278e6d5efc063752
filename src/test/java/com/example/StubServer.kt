/*
 * Starts the Python stub as a child process and blocks in the constructor until it prints its
 * first line. Callers can therefore use port and apiUrl as soon as the object exists, and close
 * ends the process.
 */
package com.example

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

/** Runs stubs/server.py on a free port of 127.0.0.1 with a fresh state file. */
class StubServer : AutoCloseable {
    /**
     * Binding port 0 makes the system pick a free port, which is released as the socket closes so
     * the stub can bind it.
     */
    val port: Int = ServerSocket(0).use { it.localPort }
    val apiUrl = "http://127.0.0.1:$port/api.php"
    private val process: Process = ProcessBuilder(
        "python3", "stubs/server.py", "--port", "$port",
        "--state", File(Files.createTempDirectory("stub").toFile(), "state.json").path
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()

    init {
        // readLine blocks until the stub writes a line or exits, and null means it ended without
        // output.
        val line = process.inputStream.bufferedReader().readLine()
        check(line != null && line.startsWith("listening")) { "stub server did not start" }
    }

    override fun close() {
        process.destroy()
    }
}
