package com.dravezo.anasmugally

/**
 * One of our own apps to advertise, from the ads/ar document; timestamp is its field's key.
 */
data class MyAppAd(
    val timestamp: Long,
    val nameApp: String,
    val decApp: String,
    val urlApp: String,
    val urlImageApp: String
)
