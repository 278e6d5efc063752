/*
 * Full-screen overlay with the app's settings and a device report. It offers one radio option per
 * DarkModePreference and a Fullscreen switch, lists the DeviceCapabilitiesState fields with a
 * refresh action, and shows whether each runtime permission is granted (checked against the
 * current Context on every composition). Further rows sync the remote config (disabled with a
 * spinner while a sync runs), clear the web cache and cookies, and open the downloads list and the
 * admin portal. The footer shows the developer's name, phone (tap to dial) and website (tap to
 * open) from AppSettingsConfig, and the config's versionName as the splash shows it.
 */
package com.example.ui.screens

import android.content.pm.PackageManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.R
import com.example.model.AppSettingsConfig
import com.example.model.DarkModePreference
import com.example.model.DeviceCapabilitiesState
import com.example.ui.theme.Crimson500
import com.example.ui.theme.Emerald500

/**
 * Holds no state of its own: every value arrives as a parameter and every action leaves through a
 * callback. The only things it reads itself are LocalContext for the permission checks and string
 * resources.
 */
@Composable
fun SettingsAndDeviceScreen(
    settings: AppSettingsConfig,
    darkModePref: DarkModePreference,
    isFullscreen: Boolean,
    downloadsCount: Int,
    deviceState: DeviceCapabilitiesState,
    runtimePermissions: Array<String>,
    isRefreshingConfig: Boolean,
    onClose: () -> Unit,
    onDarkModeChange: (DarkModePreference) -> Unit,
    onFullscreenChange: (Boolean) -> Unit,
    onSyncRemoteConfig: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenAdminPortal: () -> Unit,
    onClearCache: () -> Unit,
    onRefreshDeviceState: () -> Unit,
    dialPhone: (String) -> Unit,
    openBrowser: (String) -> Unit,
    onToast: (String) -> Unit
) {
    val context = LocalContext.current
    // Read on every composition, so a refresh (which replaces deviceState) also re-checks grants.
    val permissionStates = runtimePermissions.map { permission ->
        permission to (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
    }

    // A Surface without onClick consumes touches, so the WebViews underneath get none.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Padding by the safe-drawing insets keeps the header and the list clear of the system
        // bars and cutouts, while the Surface behind them fills the whole screen.
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // The header sits outside the scrolling column, so the close button stays visible
            // while the settings scroll.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
                Text(
                    text = "Settings",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
            }

            // The padding comes after verticalScroll, so it belongs to the scrolled content and
            // scrolls with it, and the spacing applies between the section cards.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                SettingsSection("Appearance") {
                    // selectableGroup marks the radio rows as one group for accessibility
                    // services.
                    Column(modifier = Modifier.selectableGroup()) {
                        // One row per enum constant, in declaration order, so a new
                        // DarkModePreference constant appears here without any change to this
                        // code. Its text comes from label.
                        DarkModePreference.entries.forEach { option ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(
                                        selected = darkModePref == option,
                                        onClick = { onDarkModeChange(option) },
                                        role = Role.RadioButton
                                    )
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // onClick = null leaves all taps to the row's selectable, so the
                                // whole row is one touch target and a tap produces only one event.
                                RadioButton(selected = darkModePref == option, onClick = null)
                                Spacer(Modifier.width(12.dp))
                                Text(option.label, style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
                    HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                    // The same pattern as the radio rows: toggleable makes the whole row the
                    // target and passes the negated isFullscreen to onFullscreenChange, and the
                    // Switch below only displays the value.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(value = isFullscreen, onValueChange = onFullscreenChange, role = Role.Switch)
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Fullscreen", style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                        Switch(checked = isFullscreen, onCheckedChange = null)
                    }
                }

                // The toast is shown as soon as onRefreshDeviceState returns. Nothing here waits
                // for the new deviceState.
                SettingsSection(
                    title = "Device status",
                    action = {
                        IconButton(onClick = {
                            onRefreshDeviceState()
                            onToast("Device status refreshed")
                        }) {
                            Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.cd_refresh))
                        }
                    }
                ) {
                    // Each StatusRow colours its text by the boolean. The network type is a plain
                    // value with no pass or fail, so it goes through InfoRow without colour.
                    StatusRow("Internet", deviceState.isOnline, if (deviceState.isOnline) "Online" else "Offline")
                    InfoRow("Network type", deviceState.networkType)
                    StatusRow("Wi-Fi", deviceState.wifiEnabled, onOff(deviceState.wifiEnabled))
                    StatusRow("Bluetooth", deviceState.bluetoothEnabled, onOff(deviceState.bluetoothEnabled))
                    StatusRow("Camera access", deviceState.cameraGranted, grantText(deviceState.cameraGranted))
                    StatusRow("Microphone access", deviceState.audioGranted, grantText(deviceState.audioGranted))
                    StatusRow("Contacts access", deviceState.contactsGranted, grantText(deviceState.contactsGranted))
                    StatusRow("Location access", deviceState.locationGranted, grantText(deviceState.locationGranted))
                    StatusRow("Bluetooth access", deviceState.bluetoothGranted, grantText(deviceState.bluetoothGranted))
                    StatusRow("Notifications", deviceState.notificationsGranted, grantText(deviceState.notificationsGranted))
                }

                // With an empty permission array the whole section is left out rather than shown
                // empty.
                if (permissionStates.isNotEmpty()) {
                    SettingsSection("Runtime permissions") {
                        // The label is the text after the last dot, so "android.permission.CAMERA"
                        // shows as "CAMERA". A name with no dot is shown whole.
                        permissionStates.forEach { (permission, granted) ->
                            StatusRow(permission.substringAfterLast('.'), granted, grantText(granted))
                        }
                    }
                }

                SettingsSection("Data & storage") {
                    // While a sync runs the row is disabled and shows a spinner in place of the
                    // arrow, so taps are ignored until isRefreshingConfig turns false again.
                    ActionRow(
                        icon = Icons.Filled.CloudSync,
                        title = "Sync remote config",
                        subtitle = if (isRefreshingConfig) "Syncing…" else null,
                        enabled = !isRefreshingConfig,
                        busy = isRefreshingConfig,
                        onClick = onSyncRemoteConfig
                    )
                    ActionRow(Icons.Filled.CleaningServices, "Clear web cache and cookies", onClick = onClearCache)
                    // The count is shown exactly as the caller passes it.
                    ActionRow(Icons.Filled.Download, "Downloads", subtitle = "$downloadsCount files", onClick = onOpenDownloads)
                    ActionRow(Icons.Filled.AdminPanelSettings, "Admin portal", onClick = onOpenAdminPortal)
                }

                SettingsSection("About") {
                    // Without an onClick this row is neither clickable nor shown with an arrow.
                    // Its title is the configured name and its subtitle comes from a string
                    // resource.
                    ActionRow(Icons.Filled.Person, settings.developerName, subtitle = stringResource(R.string.developer_name))
                    // The trailing lambda is onClick. A blank number, whether empty or whitespace
                    // only, shows a toast instead of being passed to dialPhone.
                    ActionRow(Icons.Filled.Phone, settings.developerPhone, subtitle = "Call developer") {
                        if (settings.developerPhone.isBlank()) onToast("No phone number available")
                        else dialPhone(settings.developerPhone)
                    }
                    // The same guard applies to the website: a blank value gives a toast,
                    // otherwise openBrowser gets the string unchanged.
                    ActionRow(Icons.Filled.Language, settings.developerWebsite, subtitle = "Visit website") {
                        if (settings.developerWebsite.isBlank()) onToast("No website available")
                        else openBrowser(settings.developerWebsite)
                    }
                    // versionName is formatted into the app_version_label resource as its
                    // argument.
                    Text(
                        text = stringResource(R.string.app_version_label, settings.versionName),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * Text for the on/off hardware states.
 */
private fun onOff(enabled: Boolean): String = if (enabled) "On" else "Off"

/**
 * Text for the permission states, both in the device section and in the runtime list.
 */
private fun grantText(granted: Boolean): String = if (granted) "Granted" else "Not granted"

/**
 * A card with a title row, an optional action at the far end of that row, and the caller's content
 * stacked below it. The content gets ColumnScope because it runs inside the card's Column.
 */
@Composable
private fun SettingsSection(
    title: String,
    action: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title take all free width, which pushes the action to the
                // end of the row.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1f).padding(vertical = 6.dp)
                )
                // The action is composed only when one is given, so sections without one have just
                // the title.
                action?.invoke()
            }
            content()
        }
    }
}

/**
 * The label takes the remaining width, which keeps the value aligned to the end of the row.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
    }
}

/**
 * ok only chooses the colour, green or red. The text is passed separately, so one colour rule
 * serves On/Off, Online/Offline and Granted/Not granted.
 */
@Composable
private fun StatusRow(label: String, ok: Boolean, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            color = if (ok) Emerald500 else Crimson500
        )
    }
}

@Composable
private fun ActionRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    enabled: Boolean = true,
    busy: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Only rows with an onClick get the clickable modifier. When enabled is false, clickable
    // ignores taps and shows no ripple.
    val clickModifier = if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier
    // The clickable modifier is applied before the padding, so the touch area and ripple include
    // the vertical padding.
    Row(
        modifier = Modifier.fillMaxWidth().then(clickModifier).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, because the title text beside it carries the meaning for
        // accessibility.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        when {
            // busy takes precedence over the arrow. A row that is neither busy nor clickable has
            // nothing at its end.
            busy -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            onClick != null -> Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
