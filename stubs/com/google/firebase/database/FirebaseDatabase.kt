// Stand-in for the Firebase Realtime Database (com.google.firebase.database), whose servers can't
// be reached here: one JSON tree in <data>/database.json (see StandInData), with only the members
// this app calls. A reference's path segments are split on "/".
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.StandInData

class FirebaseDatabase private constructor() {
    /** Persistence is the file itself. */
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    fun getReference(path: String) = DatabaseReference(path.split("/").filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getInstance(app: FirebaseApp) = instance
    }
}

class DatabaseReference internal constructor(private val segments: List<String>) {
    private val file get() = StandInData.file("database.json")

    fun get(): Task<DataSnapshot> = StandInData.onMainThread {
        var node = StandInData.read(file)
        segments.forEach { node = (node as? Map<*, *>)?.get(it) }
        DataSnapshot(node)
    }

    /** Writes value at this path, making the maps above it; null removes it. */
    fun setValue(value: Any?): Task<Void> = StandInData.onMainThread {
        @Suppress("UNCHECKED_CAST")
        val root = StandInData.read(file) as? MutableMap<String, Any?> ?: LinkedHashMap()
        var node = root
        for (segment in segments.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node[segment] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[segment] = it }
        }
        if (value == null) node.remove(segments.last()) else node[segments.last()] = value
        StandInData.write(file, root)
        null
    }
}

class DataSnapshot internal constructor(val value: Any?)
