package com.tortevik.skip.data.api.model

/**
 * Device information reported to the backend: app version, device model,
 * Android version and API level, language setting, permission grants and
 * push notification settings.
 */
data class SetDeviceInfoData(
    val secretWord: String,
    val customerId: String,
    val installationId: String,
    val deviceToken: String,
    val appVersion: String,
    val deviceModel: String,
    val androidVersion: String,
    val androidApiLevel: String,
    val languageSetting: String,
    val locationPermission: String,
    val cameraPermission: String,
    val pushAlert: String,
    val pushBadge: String,
    val pushVibrate: String,
)
