// Stand-in for Cloud Firestore (com.google.firebase.firestore), whose servers can't be reached
// here: a document store on disk, with only the members this app calls. Document
// <collection>/<id> is the JSON file <data>/<collection>/<id>.json (see StandInData). get() and
// each new snapshot listener receive the file as it is at that moment, on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.StandInData
import org.json.JSONException

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getInstance(app: FirebaseApp) = instance
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

class DocumentReference internal constructor(private val path: String) {
    fun get(): Task<DocumentSnapshot> = StandInData.onMainThread { read() }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val delivery = Runnable {
            val snapshot = try {
                read()
            } catch (e: FirebaseFirestoreException) {
                return@Runnable listener.onEvent(null, e)
            }
            listener.onEvent(snapshot, null)
        }
        StandInData.mainThread.post(delivery)
        return ListenerRegistration { StandInData.mainThread.removeCallbacks(delivery) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(): DocumentSnapshot = try {
        DocumentSnapshot(StandInData.read(StandInData.file("$path.json")) as MutableMap<String, Any>?)
    } catch (e: JSONException) {
        throw FirebaseFirestoreException("Document $path is not valid JSON: ${e.message}")
    } catch (e: ClassCastException) {
        throw FirebaseFirestoreException("Document $path is not a JSON object")
    }
}

/** data is null when the document does not exist. */
class DocumentSnapshot internal constructor(val data: MutableMap<String, Any>?)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
