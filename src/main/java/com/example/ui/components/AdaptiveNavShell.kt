/*
 * Lays out the tab content with the app's navigation: a bottom bar, or a side rail when the remote
 * settings ask for one, with one item per enabled navigation entry. Over the content floats a
 * toolbar for the active tab (back, forward, reload, downloads, theme, fullscreen, settings), and
 * while an audio item is active a mini player sits just above the navigation.
 *
 * The fixed icon blocks come from AdaptiveNavShellIcons.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PermMedia
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.model.AppSettingsConfig
import com.example.model.DownloadedItem
import com.example.model.MediaPlaybackState
import com.example.model.NavItemConfig

/**
 * Any navigationLayout other than "bottom" gives the side rail. The toolbar's theme icon shows the
 * mode now in effect (isDarkTheme), and its click asks the caller to move to the next preference.
 */
@Composable
fun AdaptiveAcademyScaffold(
    settings: AppSettingsConfig,
    navItems: List<NavItemConfig>,
    selectedNavId: String,
    isDarkTheme: Boolean,
    isFullscreen: Boolean,
    canGoBack: Boolean,
    canGoForward: Boolean,
    downloadsCount: Int,
    activePlayback: MediaPlaybackState,
    onNavSelect: (NavItemConfig) -> Unit,
    onBackClick: () -> Unit,
    onForwardClick: () -> Unit,
    onReloadClick: () -> Unit,
    onOpenDownloadsClick: () -> Unit,
    onThemeToggleClick: () -> Unit,
    onFullscreenToggleClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onTogglePlayPauseClick: () -> Unit,
    onStopPlaybackClick: () -> Unit,
    onExpandOrOpenPlaybackClick: (DownloadedItem) -> Unit,
    content: @Composable () -> Unit,
) {
    // Disabled entries are dropped before either layout draws them. If selectedNavId names a
    // disabled entry, no visible item shows as selected.
    val visibleItems = navItems.filter { it.enabled }
    // The comparison ignores case, so "BOTTOM" also gives the bottom bar. A value such as "side",
    // or any misspelling, gives the rail.
    val useRail = !settings.navigationLayout.equals("bottom", ignoreCase = true)

    // The content area with the floating toolbar over its top, clear of the snackbar, and the mini
    // player below it; the same block serves both layouts.
    val body: @Composable (Modifier) -> Unit = { modifier ->
        Column(modifier = modifier) {
            // The weight gives this box all height the mini player leaves over. The player keeps
            // its natural height at the bottom, and the content shrinks instead.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Content comes first in the Box, so the toolbar declared after it paints on top.
                content()
                // With the setting off nothing overlays the content, and the same actions stay
                // reachable only from the rail or the caller's own UI.
                if (settings.showFloatingToolbar) {
                    // The toolbar gets the scaffold's state and callbacks unchanged. It is centred
                    // on the top edge of the content box with a 12 dp margin.
                    FloatingWebToolbar(
                        isDarkTheme = isDarkTheme,
                        isFullscreen = isFullscreen,
                        canGoBack = canGoBack,
                        canGoForward = canGoForward,
                        downloadsCount = downloadsCount,
                        onBackClick = onBackClick,
                        onForwardClick = onForwardClick,
                        onReloadClick = onReloadClick,
                        onOpenDownloadsClick = onOpenDownloadsClick,
                        onThemeToggleClick = onThemeToggleClick,
                        onFullscreenToggleClick = onFullscreenToggleClick,
                        onSettingsClick = onSettingsClick,
                        modifier = Modifier.align(Alignment.TopCenter).padding(12.dp)
                    )
                }
            }
            // Copied into a local so the null check smart-casts it, and the expand lambda captures
            // exactly the item being shown.
            val playingItem = activePlayback.activeItem
            if (playingItem != null) {
                // Shown only while activeItem is non-null. When it goes away, the weighted content
                // box grows back to the full height.
                MiniPlayer(
                    item = playingItem,
                    playback = activePlayback,
                    onTogglePlayPauseClick = onTogglePlayPauseClick,
                    onStopPlaybackClick = onStopPlaybackClick,
                    onExpandClick = { onExpandOrOpenPlaybackClick(playingItem) }
                )
            }
        }
    }

    // Shared by both layouts: it fills the screen and paints the theme background behind the bar
    // or rail.
    val background = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    if (useRail) {
        // rememberSaveable keeps the open or closed state across recreation such as rotation, and
        // the rail starts closed. The state lives only in this branch, so switching to the bottom
        // layout and back resets it to closed.
        var sidebarOpen by rememberSaveable { mutableStateOf(false) }
        // Built once and used by both the expanded and collapsed rail, so both show the same
        // count.
        val downloadsBadge: @Composable BoxScope.() -> Unit = { DownloadsBadge(downloadsCount) }
        // The rail pads itself for the status and navigation bars so its top and bottom buttons
        // stay clear of the system bars.
        val railModifier = Modifier.fillMaxHeight()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
        // The rail is placed before the body in the Row, so it sits at the start edge.
        Row(modifier = background) {
            // Expanded form: a close button in the header, then the enabled tabs, then downloads
            // and settings entries.
            if (sidebarOpen) {
                NavigationRail(
                    modifier = railModifier,
                    containerColor = MaterialTheme.colorScheme.surface,
                    header = { IconButton(onClick = { sidebarOpen = false }, content = Blocks.closeSidebarIcon.asBlock()) }
                ) {
                    // The tabs scroll when they don't fit, so the two entries below always show.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The selection rule matches the bottom bar: an item is selected when its
                        // id equals selectedNavId.
                        visibleItems.forEach { item ->
                            NavigationRailItem(
                                selected = item.id == selectedNavId,
                                onClick = { onNavSelect(item) },
                                icon = { Icon(navIconFor(item.iconKey), contentDescription = null) },
                                label = { Text(item.label, maxLines = 1) }
                            )
                        }
                    }
                    // Downloads and settings are never marked selected. They invoke callbacks
                    // rather than switching tabs.
                    NavigationRailItem(
                        selected = false,
                        onClick = onOpenDownloadsClick,
                        icon = { BadgedBox(badge = downloadsBadge, content = Blocks.railDownloadsIcon.asBlock()) }
                    )
                    NavigationRailItem(selected = false, onClick = onSettingsClick, icon = Blocks.railSettingsIcon.asBlock())
                }
            } else {
                // Collapsed rail: downloads on top, settings at the foot, the handle between them.
                Surface(
                    modifier = railModifier,
                    color = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    // No weight on this Column, so the two weighted spacers below share all height
                    // the three buttons do not use.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The badge shows over the downloads icon only while the count is above
                        // zero.
                        IconButton(onClick = onOpenDownloadsClick) {
                            BadgedBox(badge = downloadsBadge, content = Blocks.collapsedRailDownloadsIcon.asBlock())
                        }
                        // This spacer and the one after the handle have equal weight and split the
                        // free height evenly. That keeps the handle halfway between downloads and
                        // settings.
                        Spacer(modifier = Modifier.weight(1f))
                        // Only the handle opens the rail. The clickable sits on the Box, so the
                        // whole area the handle draws responds.
                        Box(modifier = Modifier.clickable { sidebarOpen = true }) {
                            // The handle block is invoked directly with the current composer, so
                            // it composes as the Box's child.
                            Blocks.collapsedRailHandle(currentComposer, 0)
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        IconButton(onClick = onSettingsClick, content = Blocks.collapsedRailSettingsIcon.asBlock())
                    }
                }
            }
            // The body takes the width the rail leaves. It pads for both system bars itself,
            // because in this layout nothing below it covers the navigation bar.
            body(
                Modifier.weight(1f).fillMaxSize()
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .windowInsetsPadding(WindowInsets.navigationBars)
            )
        }
    } else {
        Column(modifier = background) {
            // Only the status bar inset is applied here. The NavigationBar below sits over the
            // system navigation bar and handles that inset with its default window insets.
            body(Modifier.fillMaxWidth().weight(1f).windowInsetsPadding(WindowInsets.statusBars))
            // Declared after the body in the Column, so it keeps its own height and the body's
            // weight takes the rest.
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // Bar items share the screen width, so labels are ellipsized here, unlike in the
                // rail.
                visibleItems.forEach { item ->
                    NavigationBarItem(
                        selected = item.id == selectedNavId,
                        onClick = { onNavSelect(item) },
                        icon = { Icon(navIconFor(item.iconKey), contentDescription = null) },
                        label = { Text(item.label, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                    )
                }
            }
        }
    }
}

/**
 * Short alias used throughout this file. Each entry is passed through asBlock() wherever an
 * IconButton or BadgedBox expects a content slot.
 */
private typealias Blocks = AdaptiveNavShellIcons

@Composable
private fun DownloadsBadge(downloadsCount: Int) {
    // A count of zero or below draws no badge, so BadgedBox shows only its icon.
    if (downloadsCount > 0) {
        // The text is capped to keep the badge narrow: 7 shows "7", 99 shows "99", 150 shows
        // "99+".
        Badge { Text(if (downloadsCount > 99) "99+" else downloadsCount.toString()) }
    }
}

/** Unknown keys fall back to a globe. */
private fun navIconFor(iconKey: String): ImageVector = when (iconKey.lowercase()) {
    "home" -> Icons.Filled.Home
    "result", "results" -> Icons.Filled.Assessment
    "portal" -> Icons.Filled.Dashboard
    "media" -> Icons.Filled.PermMedia
    "contact", "whatsapp", "chat" -> Icons.AutoMirrored.Filled.Chat
    "school", "academy" -> Icons.Filled.School
    else -> Icons.Filled.Public
}

/**
 * Back and forward are disabled when the page has no history in that direction. The other five
 * buttons are always enabled.
 */
@Composable
private fun FloatingWebToolbar(
    isDarkTheme: Boolean,
    isFullscreen: Boolean,
    canGoBack: Boolean,
    canGoForward: Boolean,
    downloadsCount: Int,
    onBackClick: () -> Unit,
    onForwardClick: () -> Unit,
    onReloadClick: () -> Unit,
    onOpenDownloadsClick: () -> Unit,
    onThemeToggleClick: () -> Unit,
    onFullscreenToggleClick: () -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The theme button uses this description whichever of its two icons shows, and likewise the
    // fullscreen button below.
    val cdDarkMode = stringResource(R.string.cd_dark_mode)
    val cdFullscreen = stringResource(R.string.cd_fullscreen)
    // One shared 40 dp modifier gives all seven buttons the same size so the row lines up.
    val buttonModifier = Modifier.size(40.dp)

    // The fill is 0.96 alpha, so the page shows through only slightly. The shadow and tonal
    // elevation lift the toolbar visually above the web content.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.96f),
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        tonalElevation = 3.dp,
        shadowElevation = 6.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick, enabled = canGoBack, modifier = buttonModifier, content = Blocks.toolbarBackIcon.asBlock())
            IconButton(onClick = onForwardClick, enabled = canGoForward, modifier = buttonModifier, content = Blocks.toolbarForwardIcon.asBlock())
            IconButton(onClick = onReloadClick, modifier = buttonModifier, content = Blocks.toolbarReloadIcon.asBlock())
            IconButton(onClick = onOpenDownloadsClick, modifier = buttonModifier) {
                BadgedBox(badge = { DownloadsBadge(downloadsCount) }, content = Blocks.toolbarDownloadsIcon.asBlock())
            }
            // The icon reflects the mode in effect: a moon while isDarkTheme is true, a sun
            // otherwise.
            IconButton(onClick = onThemeToggleClick, modifier = buttonModifier) {
                Icon(
                    if (isDarkTheme) Icons.Filled.DarkMode else Icons.Filled.LightMode,
                    cdDarkMode,
                    modifier = Modifier.size(18.dp)
                )
            }
            // The icon shows the action a tap performs: the exit icon while fullscreen, the enter
            // icon otherwise.
            IconButton(onClick = onFullscreenToggleClick, modifier = buttonModifier) {
                Icon(
                    if (isFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                    cdFullscreen,
                    modifier = Modifier.size(18.dp)
                )
            }
            // Settings is the last button, so the settings action is always at the right end of
            // the toolbar.
            IconButton(onClick = onSettingsClick, modifier = buttonModifier, content = Blocks.toolbarSettingsIcon.asBlock())
        }
    }
}

/** Tapping anywhere but the two buttons opens the item. */
@Composable
private fun MiniPlayer(
    item: DownloadedItem,
    playback: MediaPlaybackState,
    onTogglePlayPauseClick: () -> Unit,
    onStopPlaybackClick: () -> Unit,
    onExpandClick: () -> Unit,
) {
    // Example: position 30 000 ms of 120 000 ms gives 0.25. A duration of zero or below gives 0
    // instead of dividing by it, and a position past the end clamps to 1.
    val fraction = if (playback.durationMs > 0) {
        (playback.currentPositionMs.toFloat() / playback.durationMs).coerceIn(0f, 1f)
    } else 0f

    Surface(
        onClick = onExpandClick,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        tonalElevation = 2.dp
    ) {
        Column {
            // The lambda form reads fraction when the bar draws, so position updates redraw the
            // indicator.
            LinearProgressIndicator(
                progress = { fraction },
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Decorative only, so contentDescription is null and accessibility services skip
                // it.
                Icon(Icons.Filled.Audiotrack, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                // The weight gives the name all width left between the icon and the two buttons. A
                // long name stays on one line and is ellipsized.
                Text(
                    text = item.fileName,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The icon and description show the action a tap performs: pause while playing,
                // play otherwise.
                IconButton(onClick = onTogglePlayPauseClick) {
                    Icon(
                        if (playback.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (playback.isPlaying) "Pause audio" else "Play audio"
                    )
                }
                // Stop uses its own callback, separate from pause. The player leaves the screen
                // only when the caller clears activeItem.
                IconButton(onClick = onStopPlaybackClick, content = Blocks.stopAudioIcon.asBlock())
            }
        }
    }
}
