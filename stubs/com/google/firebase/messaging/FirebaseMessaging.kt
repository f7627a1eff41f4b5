// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service that can't
// be reached here, with only the members this app calls. The device's topics are kept in
// <data>/topics.json (see StandInData); a topic name that FCM refuses fails the Task, as does a
// failed write. Messages reach FirebaseMessagingService.onMessageReceived from whoever delivers
// them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.firebase.StandInData

class FirebaseMessaging private constructor() {
    fun subscribeToTopic(topic: String): Task<Void> = changeTopics(topic) { add(topic) }

    fun unsubscribeFromTopic(topic: String): Task<Void> = changeTopics(topic) { remove(topic) }

    private fun changeTopics(topic: String, change: MutableSet<Any?>.() -> Unit): Task<Void> = StandInData.onMainThread {
        require(TOPIC_NAME.matches(topic)) { "Invalid topic name: $topic" }
        val file = StandInData.file("topics.json")
        val topics = (StandInData.read(file) as List<*>? ?: emptyList<Any?>()).toMutableSet()
        topics.change()
        StandInData.write(file, topics.toList())
        null
    }

    companion object {
        private val TOPIC_NAME = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}

class RemoteMessage(val data: Map<String, String>)
