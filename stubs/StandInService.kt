// A plain stand-in of the post-processing service, which can't be had here. It serves, on a
// loopback port, the part that com.galletro.pps.PPS calls (upload, process, status, result) and
// computes its answers from the RINEX headers of the files it is sent; it does no real processing.
package stubs

import com.galletro.pps.data.NO_DATA
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInService(port: Int = 0) : AutoCloseable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val server = HttpServer.create(InetSocketAddress(loopback, port), 0)
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val tasks = ConcurrentHashMap<String, Task>()

    val url: String get() = "http://${loopback.hostAddress}:${server.address.port}"

    private class Upload(val name: String, bytes: ByteArray) {
        // RINEX header lines: the value in columns 1-60, the label in 61-80.
        val header = String(bytes).lineSequence().takeWhile { !it.contains("END OF HEADER") }
            .filter { it.length > 60 }.associate { it.substring(60).trim() to it.substring(0, 60) }
        val marker = header["MARKER NAME"]?.trim() ?: ""
        val position = header["APPROX POSITION XYZ"]?.trim()?.split(Regex("\\s+"))?.map { it.toDouble() }
        val antenna = header["ANT # / TYPE"]?.drop(20)?.take(20)?.trim() ?: ""
        val height = header["ANTENNA: DELTA H/E/N"]?.trim()?.split(Regex("\\s+"))?.first()?.toDouble() ?: 0.0
    }

    private class Entry(val guid: String, val upload: Upload, val base: Boolean, val antenna: String,
                        val height: Double, var baseline: Double? = null)

    private class Task(val files: List<Entry>) {
        var progress = 0
        val log = StringBuilder()
    }

    init {
        server.createContext("/upload") { answer(it) {
            val guid = UUID.randomUUID().toString()
            uploads[guid] = Upload(query(it)["name"] ?: guid, it.requestBody.readBytes())
            guid
        } }
        server.createContext("/process") { answer(it) { process(Json.parseToJsonElement(String(it.requestBody.readBytes())).jsonObject) } }
        server.createContext("/status") { answer(it) { status(task(it)) } }
        server.createContext("/result") { answer(it) { result(task(it)) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private class Refused(val code: Int, message: String) : Exception(message)

    private fun answer(exchange: HttpExchange, body: () -> String) {
        val (code, text) = try {
            200 to body()
        } catch (e: Refused) {
            e.code to e.message!!
        } catch (e: Exception) {
            400 to "bad request: $e"
        }
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(exchange: HttpExchange) = (exchange.requestURI.rawQuery ?: "").split("&")
        .map { it.split("=", limit = 2) }.filter { it.size == 2 }
        .associate { it[0] to URLDecoder.decode(it[1], "UTF-8") }

    private fun task(exchange: HttpExchange): Task {
        val guid = query(exchange)["guid"]
        return tasks[guid] ?: throw Refused(404, "unknown task $guid")
    }

    private fun process(command: JsonObject): String {
        val files = command["Command"]!!.jsonObject["Tasks"]!!.jsonArray.first().jsonObject["RawDataFile"]!!.jsonArray.map {
            val file = it.jsonObject
            val guid = file["GUID"]!!.jsonPrimitive.content
            val upload = uploads[guid] ?: throw Refused(400, "unknown file GUID $guid")
            val antenna = file["Antenna"]!!.jsonObject
            val typ = antenna["Typ"]!!.jsonPrimitive.content
            val height = antenna["Height"]!!.jsonPrimitive.int
            Entry(guid, upload, file["ProcessMode"]!!.jsonPrimitive.content == "Base",
                typ.ifEmpty { upload.antenna }, if (height == NO_DATA) upload.height else height / 1000.0)
        }
        val bases = files.filter { it.base }
        if (bases.size != 1) throw Refused(400, "a task needs exactly one Base file, it has ${bases.size}")
        val task = Task(files)
        for (file in files) {
            task.log.append(String.format(Locale.US, "%s (%s): %s, antenna %s, height %.3f m\n", file.upload.name,
                file.upload.marker, if (file.base) "Base" else "Rover", file.antenna, file.height))
            val a = bases[0].upload.position
            val b = file.upload.position
            if (!file.base && a != null && b != null) file.baseline = sqrt(a.zip(b).sumOf { (p, q) -> (p - q) * (p - q) })
        }
        val guid = UUID.randomUUID().toString()
        tasks[guid] = task
        return buildJsonObject { put("guid", guid); put("status", 1); put("message", "accepted") }.toString()
    }

    // Each poll answers with the task as it stands, then moves every file on by a step.
    private fun status(task: Task): String = synchronized(task) {
        val progress = task.progress
        task.progress = minOf(100, progress + STEP)
        if (progress == 100 && !task.log.endsWith("done\n")) task.log.append("done\n")
        buildJsonArray {
            for (file in task.files) addJsonObject {
                put("guid", file.guid)
                put("status", if (progress == 0) 1 else if (progress < 100) 2 else 3)
                put("progress", progress)
                put("message", if (progress == 0) "waiting" else if (progress < 100) "processing"
                    else file.baseline?.let { String.format(Locale.US, "done, baseline %.3f m", it) } ?: "done")
                put("log", task.log.toString())
            }
        }.toString()
    }

    private fun result(task: Task) = buildString {
        append("<html><body><table>\n<tr><th>File</th><th>Mode</th><th>Antenna</th><th>Height, m</th><th>Baseline, m</th></tr>\n")
        for (file in task.files) append(String.format(Locale.US,
            "<tr><td>%s</td><td>%s</td><td>%s</td><td>%.3f</td><td>%s</td></tr>\n", file.upload.name,
            if (file.base) "Base" else "Rover", file.antenna, file.height,
            file.baseline?.let { String.format(Locale.US, "%.3f", it) } ?: ""))
        append("</table></body></html>\n")
    }

    companion object {
        const val STEP = 50
    }
}
