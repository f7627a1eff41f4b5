// Part of the stand-ins in stubs/ for Firebase's servers (Firestore, Realtime Database, Cloud
// Messaging): the data folder they share, and JSON files read as Maps and Lists and written back.
// <data> is the folder named by the system property firebase.data (default stubs/data).
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

internal object StandInData {
    val mainThread = Handler(Looper.getMainLooper())

    /** A Task that does [work] on the main thread, failing with what it throws (a Task<Void> gives null). */
    fun <T> onMainThread(work: () -> T?): Task<T> {
        val source = TaskCompletionSource<T>()
        mainThread.post {
            try {
                source.setResult(work())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    fun file(name: String) = File(System.getProperty("firebase.data", "stubs/data"), name)

    /** The file's JSON as Maps, Lists, Strings, Booleans and numbers (whole ones Long, as the SDKs give them); null when missing. */
    fun read(file: File): Any? =
        if (file.exists()) toKotlin(JSONTokener(file.readText()).nextValue()) else null

    fun write(file: File, value: Any?) {
        file.parentFile?.mkdirs()
        file.writeText(JSONObject.wrap(value)?.toString() ?: "null")
    }

    private fun toKotlin(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWithTo(LinkedHashMap()) { toKotlin(json.get(it)) }
        is JSONArray -> MutableList(json.length()) { toKotlin(json.get(it)) }
        JSONObject.NULL -> null
        is Int -> json.toLong()
        else -> json
    }
}
