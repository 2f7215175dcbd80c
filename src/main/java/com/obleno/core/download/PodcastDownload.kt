/*
 * Downloads a file over HTTP into a local path for a WorkManager DownloadWorker, publishing
 * progress data with total, fileLength and status keys. The body is streamed in 4 KB reads and a
 * progress report is sent about every 100 KB, then once more when the download finishes. A stopped
 * worker, a non-200 status or any exception ends with a failure result.
 */
package com.obleno.core.download

import androidx.work.ListenableWorker
import androidx.work.workDataOf
import com.ad.core.podcast.internal.DownloadWorker
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

suspend fun downloadPodcast(url: String, worker: DownloadWorker, podcastPath: String): ListenableWorker.Result {

    val destinationUrl = URL(url)
    var connection: HttpURLConnection? = null
    try {
        connection = destinationUrl.openConnection() as HttpURLConnection
        connection.connect()
        // contentLength is -1 when the server sends no length, so fileLength can be -1.
        val fileSize = connection.contentLength.toLong()
        // Only an exact 200 passes; a 206 or other 2xx status also fails.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            return ListenableWorker.Result.failure()
        }

        var total: Long = 0
        // The output file is overwritten rather than appended to, and both streams close on every
        // exit, including the cancel return.
        BufferedInputStream(connection.inputStream).use { input ->
            FileOutputStream(podcastPath, false).use { output ->
                worker.setProgress(workDataOf("total" to 0, "fileLength" to fileSize, "status" to "success"))

                var count: Int
                val data = ByteArray(4096)
                var progress: Long = 0
                val step = 100 * 1024 // 100KB

                while (input.read(data, 0, data.size).also { count = it } != -1) {
                    total += count.toLong()
                    progress += count

                    output.write(data, 0, count)

                    // Cancellation is checked after each write, so the bytes already written stay
                    // in the file.
                    if (worker.isStopped) {
                        worker.setProgress(workDataOf("total" to total, "fileLength" to fileSize, "status" to "cancel"))
                        return ListenableWorker.Result.failure()
                    }
                    // Subtracting keeps the remainder, so after 104 KB one report fires and 4 KB
                    // carry toward the next.
                    if (progress >= step) {
                        progress -= step
                        worker.setProgress(
                            workDataOf(
                                "total" to total,
                                "fileLength" to fileSize,
                                "status" to "success"
                            )
                        )

                    }
                }
                output.flush()
            }
        }
        worker.setProgress(workDataOf("total" to total, "fileLength" to fileSize, "status" to "finish"))
        connection.disconnect()

        return ListenableWorker.Result.success()

    } catch (e: IOException) {
        AdLogger.log(LogType.e, "DownloadWorker", "i/o exception downloading podcast " + e.toString())

        return ListenableWorker.Result.failure()
    } catch (e: Exception) {
        AdLogger.log(LogType.e, "DownloadWorker", "exception downloading podcast " + e.toString())

        return ListenableWorker.Result.failure()
    } finally {
        // Runs on early returns and exceptions too.
        connection?.disconnect()
    }

}
