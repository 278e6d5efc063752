/*
 * Full-screen admin overlay in three steps driven by AdminAuthState: the access code is checked
 * first, then the admin logs in with username and password, and once authenticated the screen
 * edits a local copy of the RemoteConfigPayload (one row per AppSettingsConfig field and a card per
 * navigation item) that is sent with onSaveConfig. The authenticated step also changes the access
 * code and signs out. Blank or non-numeric settings are refused here, with a short error, before
 * the save callback runs; the other inputs are checked by the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.model.AdminAuthState
import com.example.model.AppSettingsConfig
import com.example.model.RemoteConfigPayload
import com.example.ui.theme.Emerald500

/** One editable AppSettingsConfig field: how to read it and how to copy the config with a new value. */
private class Setting<T>(
    val label: String,
    val get: (AppSettingsConfig) -> T,
    val set: (AppSettingsConfig, T) -> AppSettingsConfig,
    val required: Boolean = false
)

/**
 * Eleven text settings in display order: six are required (app, academy, API base URL, navigation
 * layout, dark mode default, version) and five may be saved empty. Each set returns a copy, so the
 * draft is replaced on every edit rather than mutated. Only blankness is checked, and isBlank also
 * counts whitespace-only text as empty, so any other text passes, whatever the label suggests.
 */
private val textSettings = listOf(
    Setting("App name", { it.appName }, { s, v -> s.copy(appName = v) }, required = true),
    Setting("Academy name", { it.academyName }, { s, v -> s.copy(academyName = v) }, required = true),
    Setting("Logo URL", { it.logoUrl }, { s, v -> s.copy(logoUrl = v) }),
    Setting("API base URL", { it.apiBaseUrl }, { s, v -> s.copy(apiBaseUrl = v) }, required = true),
    Setting("Navigation layout (bottom / rail)", { it.navigationLayout }, { s, v -> s.copy(navigationLayout = v) }, required = true),
    Setting("Dark mode default (system / light / dark)", { it.darkModeDefault }, { s, v -> s.copy(darkModeDefault = v) }, required = true),
    Setting("Maintenance message", { it.maintenanceMessage }, { s, v -> s.copy(maintenanceMessage = v) }),
    Setting("Version name", { it.versionName }, { s, v -> s.copy(versionName = v) }, required = true),
    Setting("Developer name", { it.developerName }, { s, v -> s.copy(developerName = v) }),
    Setting("Developer phone", { it.developerPhone }, { s, v -> s.copy(developerPhone = v) }),
    Setting("Developer website", { it.developerWebsite }, { s, v -> s.copy(developerWebsite = v) })
)

/**
 * Boolean settings shown as SwitchRow; a Boolean cannot be blank, so these have no save-time check
 * and take effect in the draft at once.
 */
private val switchSettings = listOf(
    Setting("Fullscreen by default", { it.fullscreenDefault }, { s, v -> s.copy(fullscreenDefault = v) }),
    Setting("Splash sound", { it.splashSoundEnabled }, { s, v -> s.copy(splashSoundEnabled = v) }),
    Setting("Pull to refresh", { it.pullToRefreshEnabled }, { s, v -> s.copy(pullToRefreshEnabled = v) }),
    Setting("Zoom", { it.zoomEnabled }, { s, v -> s.copy(zoomEnabled = v) }),
    Setting("Downloads", { it.downloadsEnabled }, { s, v -> s.copy(downloadsEnabled = v) }),
    Setting("File upload", { it.fileUploadEnabled }, { s, v -> s.copy(fileUploadEnabled = v) }),
    Setting("JavaScript", { it.javaScriptEnabled }, { s, v -> s.copy(javaScriptEnabled = v) }),
    Setting("Geolocation", { it.geolocationEnabled }, { s, v -> s.copy(geolocationEnabled = v) }),
    Setting("Floating toolbar", { it.showFloatingToolbar }, { s, v -> s.copy(showFloatingToolbar = v) }),
    Setting("Maintenance mode", { it.maintenanceMode }, { s, v -> s.copy(maintenanceMode = v) })
)

/**
 * Number settings are edited as digit-only strings in numberDrafts, at the same index as here, and
 * parsed to Long only on save. The required flag is not read for these: save rejects any entry
 * that does not parse. A new entry must target a Long field, because set receives the parsed Long.
 */
private val numberSettings = listOf(
    Setting("Splash duration (ms)", { it.splashDurationMs }, { s, v -> s.copy(splashDurationMs = v) }, required = true)
)

/**
 * Holds no auth state of its own: adminAuth picks the step and every action goes out through a
 * callback. When the step changes, the previous step leaves composition and its remembered fields
 * are dropped, so returning to a step starts with empty inputs.
 */
@Composable
fun AdminPortalScreen(
    config: RemoteConfigPayload,
    adminAuth: AdminAuthState,
    onClose: () -> Unit,
    onVerifyCode: (String) -> Unit,
    onLoginAdmin: (user: String, pass: String) -> Unit,
    onSaveConfig: (RemoteConfigPayload) -> Unit,
    onChangeCode: (String) -> Unit,
    onSignOut: () -> Unit
) {
    // A Surface without onClick consumes touches, so the WebViews underneath get none.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The safeDrawing insets are applied to this column, not to the Surface, so the background
        // still fills behind the status bar, the navigation bar and any cutouts while the header
        // and the content stay clear of them.
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
                // The name is added only when both authenticated and username is non-null, e.g.
                // "Admin portal · admin"; during the code and login steps the plain title shows.
                Text(
                    text = if (adminAuth.isAuthenticated && adminAuth.username != null) "Admin portal · ${adminAuth.username}"
                    else "Admin portal",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
            }
            // The content scrolls as one column, so every step, including the editor with all its
            // settings rows and navigation cards, is composed in full rather than lazily; the
            // padding sits inside the scroll and moves with the content.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Order matters: if isAccessCodeVerified is false, the code step shows even when
                // isAuthenticated is true, so the editor appears only when both flags hold.
                when {
                    !adminAuth.isAccessCodeVerified -> AccessCodeStep(adminAuth, onVerifyCode)
                    !adminAuth.isAuthenticated -> LoginStep(adminAuth, onLoginAdmin)
                    else -> EditorStep(config, adminAuth, onSaveConfig, onChangeCode, onSignOut)
                }
            }
        }
    }
}

@Composable
private fun AccessCodeStep(adminAuth: AdminAuthState, onVerifyCode: (String) -> Unit) {
    // Plain remember, not rememberSaveable, so the typed code is lost on a configuration change
    // such as rotation.
    var code by remember { mutableStateOf("") }
    // While verification runs, both the field and the button are disabled, so the code cannot be
    // edited or sent twice.
    val busy = adminAuth.isVerifyingAccessCode
    Text("Enter the admin access code to continue.", style = MaterialTheme.typography.bodyMedium)
    InputField("Access code", code, enabled = !busy) { code = it }
    // The code is sent exactly as typed, untrimmed and possibly empty.
    ActionButton("Verify", busy) { onVerifyCode(code) }
    // Message emits nothing when the error is null or blank.
    Message(adminAuth.accessCodeError, isError = true)
}

@Composable
private fun LoginStep(adminAuth: AdminAuthState, onLoginAdmin: (String, String) -> Unit) {
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    // This step follows isLoading, not isVerifyingAccessCode.
    val busy = adminAuth.isLoading
    Text("Sign in with your admin account.", style = MaterialTheme.typography.bodyMedium)
    InputField("Username", user, enabled = !busy) { user = it }
    // Only the password field is masked and gets the password keyboard.
    InputField("Password", pass, enabled = !busy, password = true) { pass = it }
    ActionButton("Log in", busy) { onLoginAdmin(user, pass) }
    // The error and the status can both show at once, with the error first.
    Message(adminAuth.errorMessage, isError = true)
    Message(adminAuth.statusMessage, isError = false)
}

@Composable
private fun EditorStep(
    config: RemoteConfigPayload,
    adminAuth: AdminAuthState,
    onSaveConfig: (RemoteConfigPayload) -> Unit,
    onChangeCode: (String) -> Unit,
    onSignOut: () -> Unit
) {
    // The drafts restart from the config whenever a new one arrives (for example after a save).
    var settings by remember(config) { mutableStateOf(config.settings) }
    // A snapshot state list, so replacing one element by index recomposes its card. Like the other
    // drafts it is keyed on config, so unsaved edits are discarded when a new config arrives.
    val navigation = remember(config) { mutableStateListOf(*config.navigation.toTypedArray()) }
    // Each draft starts from toString of the current value, e.g. a splash duration of 2500 becomes
    // "2500".
    val numberDrafts = remember(config) {
        mutableStateListOf(*numberSettings.map { it.get(config.settings).toString() }.toTypedArray())
    }
    // Not keyed on config, so a typed new code survives a save, but not leaving the editor step.
    var newCode by remember { mutableStateOf("") }
    // Holds the save-time validation text. Edits to text fields, numbers and navigation label or
    // URL clear it; switch toggles do not.
    var localError by remember { mutableStateOf<String?>(null) }
    val busy = adminAuth.isLoading

    // The local error takes precedence, so at most one error line shows; the view model's
    // errorMessage is hidden while a local one is set.
    Message(localError ?: adminAuth.errorMessage, isError = true)
    Message(adminAuth.statusMessage, isError = false)

    SectionTitle("App settings")
    textSettings.forEach { s ->
        InputField(s.label, s.get(settings), enabled = !busy) { settings = s.set(settings, it); localError = null }
    }
    numberSettings.forEachIndexed { i, s ->
        InputField(s.label, numberDrafts[i], enabled = !busy, number = true) { value ->
            numberDrafts[i] = value.filter { it.isDigit() }
            // Filtering drops signs, spaces and separators, e.g. "1,500" becomes "1500" and "-5"
            // becomes "5", so a draft holds only digits or is empty, and an empty draft fails at
            // save.
            localError = null
        }
    }
    switchSettings.forEach { s ->
        SwitchRow(s.label, s.get(settings), enabled = !busy) { settings = s.set(settings, it) }
    }

    SectionTitle("Navigation")
    // Callbacks capture this item and index and write a copy back at index i. Cards are not keyed,
    // so they are matched by position.
    navigation.forEachIndexed { i, item ->
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The id is shown read-only; it is never edited here and names the item in the
                // save error.
                Text(item.id, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                InputField("Label", item.label, enabled = !busy) { navigation[i] = item.copy(label = it); localError = null }
                InputField("URL", item.url, enabled = !busy) { navigation[i] = item.copy(url = it); localError = null }
                SwitchRow("Enabled", item.enabled, enabled = !busy) { navigation[i] = item.copy(enabled = it) }
                SwitchRow("Desktop view", item.desktopView, enabled = !busy) { navigation[i] = item.copy(desktopView = it) }
            }
        }
    }

    ActionButton("Save configuration", busy) {
        // With digit-only drafts, toLongOrNull yields null only for an empty draft or a value
        // beyond Long range, such as twenty nines.
        val numbers = numberDrafts.map { it.toLongOrNull() }
        // Checks run in order: required text, then numbers, then navigation, and only the first
        // failure is reported. With both app name and splash duration empty the message is "App
        // name cannot be empty"; a navigation item with id home and a blank URL gives "Label and
        // URL of home cannot be empty" even when the label is set.
        val blank = textSettings.firstOrNull { it.required && it.get(settings).isBlank() }?.label
            ?: numberSettings.indices.firstOrNull { numbers[it] == null }?.let { numberSettings[it].label }
            ?: navigation.firstOrNull { it.label.isBlank() || it.url.isBlank() }?.let { "Label and URL of ${it.id}" }
        if (blank != null) {
            localError = "$blank cannot be empty"
        } else {
            // The numbers are merged only here, so the settings draft keeps the old numeric values
            // until save.
            var updated = settings
            // The check above returns early on any null, so !! cannot throw here.
            numberSettings.forEachIndexed { i, s -> updated = s.set(updated, numbers[i]!!) }
            // copy keeps the payload's other fields, and toList hands over a snapshot, so later
            // edits to the draft do not change what was sent.
            onSaveConfig(config.copy(settings = updated, navigation = navigation.toList()))
        }
    }

    HorizontalDivider()
    SectionTitle("Access code")
    InputField("New access code", newCode, enabled = !busy) { newCode = it }
    // The new code is sent as typed, and the field is not cleared afterwards.
    ActionButton("Change code", busy) { onChangeCode(newCode) }

    HorizontalDivider()
    // Unlike the ActionButtons, sign out stays enabled while busy.
    OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
    // Keeps the last button off the bottom edge at the end of the scroll.
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * Single-line field; password wins over number when both are set, giving a masked field with a
 * password keyboard.
 */
@Composable
private fun InputField(
    label: String,
    value: String,
    enabled: Boolean,
    password: Boolean = false,
    number: Boolean = false,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        enabled = enabled,
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                password -> KeyboardType.Password
                number -> KeyboardType.Number
                else -> KeyboardType.Text
            }
        ),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Passing null to the Switch leaves the row's toggleable as the only click handler, so a tap
 * anywhere on the row flips the value once and the switch is not a separate focus target.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row toggles, so the label and the switch form one accessible control.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/**
 * Disabled while busy, with a small spinner before the label to show that work is running.
 */
@Composable
private fun ActionButton(text: String, busy: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(Modifier.size(8.dp))
        }
        Text(text)
    }
}

@Composable
private fun Message(text: String?, isError: Boolean) {
    // Null, empty and whitespace-only text emit nothing, so no spacedBy gap is taken in the parent
    // column.
    if (text.isNullOrBlank()) return
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = if (isError) MaterialTheme.colorScheme.error else Emerald500
    )
}
