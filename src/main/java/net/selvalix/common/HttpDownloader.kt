package net.selvalix.common

import android.os.AsyncTask
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a HTTP asset over http from an HTTP URL and uses the callback provided.
 *
 * Does it on a different thread and the callback gets called in the UI thread.
 */
class HttpDownloader(private val url: String, private val resultReturner: DownloadResultCallback) :
    AsyncTask<String, Void, String?>() {
    interface DownloadResultCallback {
        fun onDownloadFailed()
        fun onDownloadSuccessFull(resultString: String?)
    }

    /**
     * An AsyncTask instance runs once, so calling this a second time on the same downloader
     * throws.
     */
    fun startDownload() {
        execute(url)
    }

    /**
     * Returns null on any failure, including a non-2xx status, a missing body or an exception. An
     * empty body still counts as success with "".
     */
    private fun downloadWithHttp(url: String): String? {
        var ret: String? = null
        try {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Error getting string from url: Unexpected code $response")
            }

            // Get response body
            ret = response.body!!.string()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ret = null
        }
        return ret
    }

    override fun onPostExecute(result: String?) {
        if (result == null) {
            resultReturner.onDownloadFailed()
        } else {
            resultReturner.onDownloadSuccessFull(result)
        }
    }

    override fun doInBackground(vararg params: String?): String? {
        // Exactly one URL is expected. Any other count yields null, which reports a failed
        // download.
        if (params.size != 1) return null
        return downloadWithHttp(params[0].toString())
    }
}
