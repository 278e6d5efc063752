/*
 * Snapshot of connectivity, radio switches and permission grant flags; by default it reads as
 * online, with network type still being checked and everything else false.
 */
package com.example.model

data class DeviceCapabilitiesState(
    val isOnline: Boolean = true,
    val networkType: String = "Checking...",
    val wifiEnabled: Boolean = false,
    val bluetoothEnabled: Boolean = false,
    val cameraGranted: Boolean = false,
    val audioGranted: Boolean = false,
    val contactsGranted: Boolean = false,
    val locationGranted: Boolean = false,
    val bluetoothGranted: Boolean = false,
    val notificationsGranted: Boolean = false
)
