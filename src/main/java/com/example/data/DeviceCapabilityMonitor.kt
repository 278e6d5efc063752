/*
 * Reads the device's connectivity, Wi-Fi and Bluetooth switches and the runtime permission grants
 * into a DeviceCapabilitiesState, and lists the runtime permissions the app asks for at startup.
 */
package com.example.data

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.example.model.DeviceCapabilitiesState

/**
 * Holds only the context, so each call to inspect reads the system services and permission grants
 * again and returns a fresh snapshot; nothing is cached between calls.
 */
class DeviceCapabilityMonitor(private val context: Context) {

    /**
     * The transport checks run in a fixed order and the first match wins. A network that reports
     * both the Wi-Fi and the VPN transport therefore gives "Wi-Fi", and only a network with none
     * of the five listed transports gives "Other".
     */
    fun inspect(): DeviceCapabilitiesState {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // This is null when the service is missing, there is no active network or it has no
        // capabilities. That case yields offline and "None" below.
        val capabilities = connectivity?.let { cm -> cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } }
        // Online only when the active network reports the INTERNET capability; a connected network
        // without it still counts as offline.
        val online = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val networkType = when {
            capabilities == null -> "None"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "Other"
        }
        // The Wi-Fi service is taken from the application context rather than the given context. A
        // missing manager reports Wi-Fi as off.
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val bluetooth = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Before Android 12, BLUETOOTH_CONNECT is not a runtime permission, so it is counted as
        // granted there.
        val bluetoothGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            granted(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            true
        }
        // The adapter is read only when the permission is held. runCatching turns a thrown error
        // into false, and a missing manager or adapter also gives false.
        val bluetoothOn = bluetoothGranted && runCatching { bluetooth?.adapter?.isEnabled == true }.getOrDefault(false)
        return DeviceCapabilitiesState(
            isOnline = online,
            networkType = networkType,
            wifiEnabled = wifi?.isWifiEnabled == true,
            bluetoothEnabled = bluetoothOn,
            cameraGranted = granted(Manifest.permission.CAMERA),
            audioGranted = granted(Manifest.permission.RECORD_AUDIO),
            contactsGranted = granted(Manifest.permission.READ_CONTACTS),
            locationGranted = granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                granted(Manifest.permission.ACCESS_COARSE_LOCATION),
            bluetoothGranted = bluetoothGranted,
            notificationsGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // POST_NOTIFICATIONS is a runtime permission only from Android 13. Older versions
                // fall to the branch below and count as granted.
                granted(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                true
            }
        )
    }

    /**
     * Lists the same runtime permissions that inspect checks. That gives five entries below
     * Android 12, six on Android 12 and seven from Android 13.
     */
    fun requiredRuntimePermissions(): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) permissions += Manifest.permission.BLUETOOTH_CONNECT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions += Manifest.permission.POST_NOTIFICATIONS
        return permissions.toTypedArray()
    }

    /**
     * True only for PERMISSION_GRANTED; a denied or never-requested permission gives false.
     */
    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
