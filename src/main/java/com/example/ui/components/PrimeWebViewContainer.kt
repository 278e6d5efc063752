/*
 * Hosts one PrimeTouchWebView per enabled tab inside a Box. Every view is created once through the
 * shared WebViewControllerHolder, so each tab keeps its page and history while another tab shows,
 * and the toolbar and system back act on the holder's active tab. Only the active view is visible
 * and on top. Each view gets a PrimeWebViewClient, a WebChromeClient (progress, title, file
 * chooser, geolocation and camera prompts), a DownloadListener and the PrimeDownloadJsBridge, and
 * loads its tab url when created. Settings (JavaScript, zoom, desktop view, pull-to-refresh, dark
 * rendering) are applied again on every update. A progress bar shows while the active tab loads
 * and an error view with Retry covers it after a failed load; in maintenance mode a notice
 * replaces the pages.
 */
package com.example.ui.components

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import com.example.R
import com.example.model.AppSettingsConfig
import com.example.model.NavItemConfig
import com.example.ui.theme.Crimson500
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.ImperialGold500
import com.example.ui.theme.LightBackground
import org.json.JSONObject

/** Name under which page script reaches the [PrimeDownloadJsBridge]. */
private const val JS_BRIDGE_NAME = "PrimeDownloadBridge"
private const val DESKTOP_USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

/**
 * Callbacks handed to the long-lived views. They read the newest composition values through
 * rememberUpdatedState, so a view set up once never calls a stale lambda. failedTabs holds tabs
 * whose last main-frame load failed; chrome progress for them is not reported, since a loading
 * report would clear the error in the view model. The next page start removes the tab again.
 */
private class TabHooks(
    val settings: () -> AppSettingsConfig,
    val onState: (String, String?, Int, Boolean, Boolean, Boolean) -> Unit,
    val onError: (String, String) -> Unit,
    val onDownload: (String, String?, String?, String?) -> Unit,
    val onBase64: (String, String, String) -> Unit,
    val onToast: (String) -> Unit,
    val pickFiles: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean,
) {
    val failedTabs = mutableSetOf<String>()
}

/**
 * The active tab is the one whose id equals activeNav.id; it is added to the tab list even when
 * disabled. isLoading, loadProgress and webError describe that active tab only.
 */
@Composable
fun PrimeWebViewContainer(
    activeNav: NavItemConfig,
    allNavs: List<NavItemConfig>,
    settings: AppSettingsConfig,
    isDarkTheme: Boolean,
    isLoading: Boolean,
    loadProgress: Int,
    webError: String?,
    controllerHolder: WebViewControllerHolder,
    onTabStateChanged: (tabId: String, title: String?, progress: Int, loading: Boolean, canGoBack: Boolean, canGoForward: Boolean) -> Unit,
    onTabErrorStateUpdate: (tabId: String, message: String) -> Unit,
    onClearErrorStateUpdate: (tabId: String) -> Unit,
    onDownloadRequested: (url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) -> Unit,
    onJsBlobBase64Captured: (fileName: String, mimeType: String, base64: String) -> Unit,
    onOpenDownloadsRequested: () -> Unit,
    onToast: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val latestSettings by rememberUpdatedState(settings)
    val stateCb by rememberUpdatedState(onTabStateChanged)
    val errorCb by rememberUpdatedState(onTabErrorStateUpdate)
    val downloadCb by rememberUpdatedState(onDownloadRequested)
    val base64Cb by rememberUpdatedState(onJsBlobBase64Captured)
    val toastCb by rememberUpdatedState(onToast)

    // One pending <input type="file"> request at a time; a new one cancels the previous.
    val pendingFiles = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        pendingFiles.value?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
        pendingFiles.value = null
    }

    val hooks = remember {
        TabHooks(
            settings = { latestSettings },
            onState = { id, title, progress, loading, back, fwd -> stateCb(id, title, progress, loading, back, fwd) },
            onError = { id, msg -> errorCb(id, msg) },
            onDownload = { url, ua, cd, mime -> downloadCb(url, ua, cd, mime) },
            onBase64 = { name, mime, data -> base64Cb(name, mime, data) },
            onToast = { msg -> toastCb(msg) },
            pickFiles = { callback, params ->
                // Returning false lets the WebView treat the request as cancelled.
                val allowed = latestSettings.fileUploadEnabled
                if (allowed) {
                    pendingFiles.value?.onReceiveValue(null)
                    pendingFiles.value = callback
                    try {
                        fileLauncher.launch(params.createIntent())
                    } catch (e: ActivityNotFoundException) {
                        pendingFiles.value = null
                        callback.onReceiveValue(null)
                        toastCb("No app available to choose files")
                    }
                }
                allowed
            },
        )
    }

    // Toolbar and back handler act on whatever tab the holder considers active.
    SideEffect { controllerHolder.activeTabId = activeNav.id }
    // Forget the stored views when the container leaves composition.
    DisposableEffect(controllerHolder) { WebViewDisposeEffect(controllerHolder) }

    val tabs = (allNavs.filter { it.enabled } + activeNav).distinctBy { it.id }

    Box(modifier = modifier.fillMaxSize()) {
        if (settings.maintenanceMode) {
            CenteredNotice(
                icon = Icons.Filled.Construction,
                tint = ImperialGold500,
                title = "Under maintenance",
                message = settings.maintenanceMessage,
                onOpenDownloads = onOpenDownloadsRequested
            )
        } else {
            tabs.forEach { nav ->
                key(nav.id) {
                    val isActive = nav.id == activeNav.id
                    AndroidView(
                        factory = { ctx ->
                            val (view, created) = controllerHolder.getOrPut(nav.id) {
                                PrimeTouchWebView(ctx).apply { setUpTab(nav.id, hooks) }
                            }
                            // A reused view may still sit in the holder of a disposed AndroidView.
                            (view.parent as? ViewGroup)?.removeView(view)
                            view.applyTabSettings(nav, settings, isDarkTheme)
                            if (created) {
                                view.configuredBaseUrl = nav.url
                                view.loadUrl(nav.url)
                            }
                            view
                        },
                        update = { view ->
                            view.applyTabSettings(nav, settings, isDarkTheme)
                            // A tab whose url changed in the config loads the new address.
                            if (view.configuredBaseUrl != nav.url) {
                                view.configuredBaseUrl = nav.url
                                view.loadUrl(nav.url)
                            }
                            view.visibility = if (isActive) View.VISIBLE else View.INVISIBLE
                        },
                        // The active view is drawn on top so hidden views never take its touches.
                        modifier = Modifier.fillMaxSize().zIndex(if (isActive) 1f else 0f).alpha(if (isActive) 1f else 0f)
                    )
                }
            }
            if (isLoading && webError == null) {
                LinearProgressIndicator(
                    progress = { loadProgress.coerceIn(0, 100) / 100f },
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).zIndex(2f)
                )
            }
            if (webError != null) {
                CenteredNotice(
                    icon = Icons.Filled.CloudOff,
                    tint = Crimson500,
                    title = "This page could not be loaded",
                    message = webError,
                    onOpenDownloads = onOpenDownloadsRequested,
                    modifier = Modifier.zIndex(3f)
                ) {
                    // Reloads the failed page, or loads the tab url if nothing was committed yet.
                    Button(onClick = {
                        onClearErrorStateUpdate(activeNav.id)
                        val view = controllerHolder.allWebViews()[activeNav.id]
                        val current = view?.url
                        if (current.isNullOrBlank() || current == "about:blank") {
                            controllerHolder.reloadTab(activeNav.id, activeNav.url)
                        } else {
                            view.reload()
                        }
                    }) { Text("Retry") }
                }
            }
        }
    }
}

/** One-time wiring of clients, listeners and the JS bridge for a newly created tab view. */
@SuppressLint("JavascriptInterface", "AddJavascriptInterface")
private fun PrimeTouchWebView.setUpTab(tabId: String, hooks: TabHooks) {
    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    onPullToRefresh = { reload() }
    webViewClient = PrimeWebViewClient(
        context = context,
        onExternalContactFallback = hooks.onToast,
        onProgressUpdate = { id, title, progress, loading, back, fwd ->
            // Only onPageStarted reports loading = true: a new load ends the failed state.
            if (loading) hooks.failedTabs.remove(id)
            hooks.onState(id, title, progress, loading, back, fwd)
        },
        tabId = tabId,
        onWebError = { id, message ->
            hooks.failedTabs.add(id)
            hooks.onError(id, message)
        }
    )
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) = report(view, newProgress)
        override fun onReceivedTitle(view: WebView?, title: String?) = report(view, view?.progress ?: 0)
        private fun report(view: WebView?, progress: Int) {
            if (view == null || tabId in hooks.failedTabs) return
            hooks.onState(tabId, view.title, progress, progress < 100, view.canGoBack(), view.canGoForward())
        }

        override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?) =
            callback != null && params != null && hooks.pickFiles(callback, params)

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            callback?.invoke(origin, hooks.settings().geolocationEnabled, false)
        }

        // Camera and microphone are granted only when the app itself holds the runtime permission.
        override fun onPermissionRequest(request: PermissionRequest?) {
            request ?: return
            val allowed = request.resources.filter { res ->
                when (res) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> hasPermission(Manifest.permission.CAMERA)
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> hasPermission(Manifest.permission.RECORD_AUDIO)
                    else -> false
                }
            }
            if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
        }
    }
    // Bridge calls arrive on a binder thread; post moves them to the main thread.
    addJavascriptInterface(
        PrimeDownloadJsBridge { name, mime, data -> post { hooks.onBase64(name, mime, data) } },
        JS_BRIDGE_NAME
    )
    setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
        when (url.substringBefore(':').lowercase()) {
            "http", "https", "data" -> hooks.onDownload(url, userAgent, contentDisposition, mimeType)
            "blob" -> if (hooks.settings().downloadsEnabled) {
                val mime = mimeType?.ifBlank { null }
                evaluateJavascript(blobScript(url, URLUtil.guessFileName(url, contentDisposition, mime), mime), null)
            } else {
                hooks.onToast("Downloads are currently disabled by administrator")
            }
            else -> hooks.onToast("Unsupported download link")
        }
    }
}

private fun View.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Page script that reads a blob: URL in the page that created it and hands the data URL to the
 * bridge's saveBlob; the repository strips everything up to "base64,".
 */
private fun blobScript(url: String, fileName: String, mimeType: String?): String = """
    (function() {
        fetch(${JSONObject.quote(url)}).then(function(r) { return r.blob(); }).then(function(blob) {
            var reader = new FileReader();
            reader.onloadend = function() {
                $JS_BRIDGE_NAME.saveBlob(${JSONObject.quote(fileName)},
                    blob.type || ${JSONObject.quote(mimeType ?: "application/octet-stream")}, String(reader.result || ''));
            };
            reader.readAsDataURL(blob);
        }).catch(function(e) { console.error('Blob download failed', e); });
    })();
""".trimIndent()

/**
 * Applies the app settings to a tab view. Switching desktop view swaps the user agent and reloads
 * a page that was already loaded; null restores the default agent.
 */
@SuppressLint("SetJavaScriptEnabled")
@Suppress("DEPRECATION")
private fun PrimeTouchWebView.applyTabSettings(nav: NavItemConfig, config: AppSettingsConfig, isDarkTheme: Boolean) {
    val ws = settings
    ws.javaScriptEnabled = config.javaScriptEnabled
    ws.domStorageEnabled = true
    ws.setSupportZoom(config.zoomEnabled)
    ws.builtInZoomControls = config.zoomEnabled
    ws.displayZoomControls = false
    ws.setGeolocationEnabled(config.geolocationEnabled)
    ws.mediaPlaybackRequiresUserGesture = false
    ws.useWideViewPort = true
    ws.loadWithOverviewMode = true
    if (configuredDesktopView != nav.desktopView) {
        configuredDesktopView = nav.desktopView
        ws.userAgentString = if (nav.desktopView) DESKTOP_USER_AGENT else null
        if (url != null) reload()
    }
    pullEnabled = config.pullToRefreshEnabled
    setBackgroundColor((if (isDarkTheme) DarkBackground else LightBackground).toArgb())
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ws.isAlgorithmicDarkeningAllowed = isDarkTheme
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ws.forceDark = if (isDarkTheme) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
    }
}

/**
 * Full-size notice with an icon, title, message, optional action and a link to the offline
 * downloads; used for both the load error and the maintenance notice.
 */
@Composable
private fun CenteredNotice(
    icon: ImageVector,
    tint: Color,
    title: String,
    message: String,
    onOpenDownloads: () -> Unit,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(56.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(
            message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        action?.invoke()
        TextButton(onClick = onOpenDownloads) { Text(stringResource(R.string.cd_downloads)) }
    }
}
