package com.tortevik.skip.android.domain.model

/**
 * All fields are required Strings with no defaults, so the API level and the permission and push
 * flags travel as text; equality compares every field.
 */
data class SetDeviceInfoDomain(
    val customerId: String,
    /** Id dell installazione */
    val installationId: String,
    /** Token dispositivo */
    val deviceToken: String,
    /** Versione dell'app */
    val appVersion: String,
    /** Modello dispositivo */
    val deviceModel: String,
    /** Versione Android */
    val androidVersion: String,
    /** API level Android */
    val androidApiLevel: String,
    /** Lingua impostata */
    val languageSetting: String,
    /** Permesso geolocalizzazione */
    val locationPermission: String,
    /** Permesso fotocamera */
    val cameraPermission: String,
    /** Notifiche push */
    val pushAlert: String,
    /** Badge icona notifiche */
    val pushBadge: String,
    /** Vibrazione notifiche */
    val pushVibrate: String,
)
