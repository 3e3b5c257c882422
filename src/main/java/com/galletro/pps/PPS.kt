/*
 * Uploads DPOSFile documents to an HTTP processing service, starts one task over them and polls it
 * each second on a worker thread. Each poll copies every file's progress and message into its
 * state and the latest log into m_log. send starts the worker on process, which uses request for
 * every call and rawDataFile for each task entry. The run counter, shared by send, cancel and the
 * worker, lets a newer send or a cancel silence an older run.
 */
package com.galletro.pps

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.galletro.pps.data.AntennaData
import com.galletro.pps.data.CommandData
import com.galletro.pps.data.DposData
import com.galletro.pps.data.NO_DATA
import com.galletro.pps.data.RawDataFileData
import com.galletro.pps.data.StatusData
import com.galletro.pps.data.TaskData
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json

/**
 * Sends the files to the post-processing service and follows the task until it is done. The
 * service's address is "https://pps.service.example" unless the system property pps.url names
 * another.
 */
class PPS {
    val m_log = mutableStateOf("")
    var projectUrl = ""

    /**
     * Read once, at construction, so pps.url must be set before a PPS exists.
     */
    private val url = System.getProperty("pps.url") ?: "https://pps.service.example"
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }
    // Each send gets a new run number; cancel moves it on, so an older run stops at its next step.
    @Volatile private var run = 0

    /**
     * Uploads the files, starts the task and polls it on a worker thread. onFinish gets the last
     * status on the main thread once every file is done; an error goes to m_log instead.
     */
    fun send(context: Context, files: List<DPOSFile>, onFinish: (StatusData) -> Unit) {
        // live() compares this id with run, so it fails once a later send or a cancel changes run.
        val id = ++run
        m_log.value = ""
        projectUrl = ""
        val main = Handler(Looper.getMainLooper())
        thread {
            try {
                val last = process(context, files) { id == run }
                if (last != null) main.post { if (id == run) onFinish(last) }
            } catch (e: Exception) {
                // Unreadable files, non-200 replies and undecodable JSON all end here as the log
                // text.
                if (id == run) m_log.value = e.message ?: e.toString()
            }
        }
    }

    /**
     * Interrupts nothing: a running request or sleep finishes, then the worker stops at its next
     * check.
     */
    fun cancel() {
        run++
    }

    /**
     * Uploads come first because the process request names each file by the GUID its upload
     * returned.
     */
    private fun process(context: Context, files: List<DPOSFile>, live: () -> Boolean): StatusData? {
        for (file in files) {
            val bytes = context.contentResolver.openInputStream(file.file)?.use { it.readBytes() }
                ?: throw IOException("Cannot read ${file.filename}")
            file.guid.value = request("POST", "/upload?name=" + URLEncoder.encode(file.filename, "UTF-8"), bytes)
            if (!live()) return null
        }
        val task = DposData(CommandData(Tasks = listOf(TaskData(RawDataFile = files.map { rawDataFile(it) }))))
        val taskGuid = json.decodeFromString<StatusData>(
            request("POST", "/process", json.encodeToString(task).toByteArray())).guid
        while (live()) {
            val statuses = json.decodeFromString<List<StatusData>>(
                request("GET", "/status?guid=" + URLEncoder.encode(taskGuid, "UTF-8"), null))
            // Rechecked after the request so a stopped run writes nothing into the files.
            if (!live()) break
            for (status in statuses) {
                val file = files.find { it.guid.value == status.guid } ?: continue
                // Progress out of 100 becomes 0..1: 50 gives 0.5.
                file.processProgress.value = status.progress / 100f
                file.processStatus.value = status.message
            }
            m_log.value = statuses.lastOrNull()?.log ?: ""
            // all is true on an empty list, so isNotEmpty stops an empty reply from ending the
            // task.
            if (statuses.isNotEmpty() && statuses.all { it.status == 3 }) {
                projectUrl = "$url/result?guid=" + URLEncoder.encode(taskGuid, "UTF-8")
                return statuses.last()
            }
            Thread.sleep(1000)
        }
        return null
    }

    /**
     * Height in metres goes out as whole millimetres, 1.234 giving 1234; NO_VALUE becomes NO_DATA.
     */
    private fun rawDataFile(file: DPOSFile) = RawDataFileData(
        FileName = file.filename,
        GUID = file.guid.value,
        ProcessMode = if (file.isBase.value) "Base" else "Rover",
        Antenna = AntennaData(
            Typ = file.antennaID.value,
            HeightType = file.heightType.value.name,
            Height = if (file.height.value == NO_VALUE) NO_DATA else (file.height.value * 1000).roundToInt()
        )
    )

    private fun request(method: String, path: String, body: ByteArray?): String {
        val connection = URL(url + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            // Any code but 200 throws with the reply's error text, such as HTTP 400 and the
            // service's reason.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                val reason = connection.errorStream?.use { String(it.readBytes()) } ?: ""
                throw IOException("HTTP ${connection.responseCode}: $reason")
            }
            return connection.inputStream.use { String(it.readBytes()) }
        } finally {
            connection.disconnect()
        }
    }
}
