/*
 * Holds a fixed set of icon-only composable content blocks. Each is built once (the plain ones with
 * composableLambdaInstance under their own integer key) and kept in a field, so callers reuse the
 * same function instance instead of creating a new lambda on every composition. None of the blocks
 * captures any value, which lets them live in a singleton object. Each block draws one Material
 * Icon with a content description for accessibility, and the first also wraps its icon in a sized
 * Box. Icon sizes fall into three groups: the default size, 18dp and 20dp.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The suppression covers the as-casts at the end of each field, which turn the result of
 * composableLambdaInstance into a function type whose parameter types cannot be checked at
 * runtime.
 */
@Suppress("UNCHECKED_CAST")
internal object AdaptiveNavShellIcons {
    
    // Collapsed rail handle: chevron centered in a narrow strip
    internal val collapsedRailHandle: (Composer, Int) -> Unit = composableLambdaInstance(
        648276565, 
        false
    ) @Composable {
        // Centering a 20dp icon in this 26dp by 64dp Box leaves (26 − 20) / 2 = 3dp on each side
        // and (64 − 20) / 2 = 22dp above and below.
        Box(
            modifier = Modifier.width(26.dp).height(64.dp),
            contentAlignment = Alignment.Center
        ) {
            // The tint is fixed to white rather than taken from the theme, so the icon shows only
            // against a background that contrasts with white.
            Icon(Icons.Filled.ChevronRight, "Open navigation sidebar", modifier = Modifier.size(20.dp), tint = Color.White)
        }
    } as (Composer, Int) -> Unit

    
    /**
     * No size or tint is passed, so Icon falls back to its default size and the current content
     * color.
     */
    internal val closeSidebarIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        954159219, 
        false
    ) @Composable {
        Icon(Icons.Filled.Close, "Close sidebar")
    } as (Composer, Int) -> Unit

    
    /**
     * The BoxScope parameter is accepted but unused. This block, collapsedRailDownloadsIcon and
     * toolbarDownloadsIcon all draw the same Download icon, and only the last one sets a size (18dp).
     */
    internal val railDownloadsIcon: (BoxScope, Composer, Int) -> Unit = (@Composable { _: BoxScope ->
        Icon(Icons.Filled.Download, "Downloads")
    }).asBlock()

    
    internal val railSettingsIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        64289852, 
        false
    ) @Composable {
        // This label reads "Settings and Admin", while collapsedRailSettingsIcon reads just "Settings".
        // Screen readers announce whichever label the chosen block carries.
        Icon(Icons.Filled.Settings, "Settings and Admin")
    } as (Composer, Int) -> Unit

    internal val collapsedRailDownloadsIcon: (BoxScope, Composer, Int) -> Unit = (@Composable { _: BoxScope ->
        Icon(Icons.Filled.Download, "Downloads")
    }).asBlock()

    internal val collapsedRailSettingsIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        794923267, 
        false
    ) @Composable {
        Icon(Icons.Filled.Settings, "Settings")
    } as (Composer, Int) -> Unit

    /**
     * This block and each block through toolbarSettingsIcon fix the icon at 18dp, smaller than the default.
     */
    internal val toolbarBackIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        -761323489, 
        false
    ) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", modifier = Modifier.size(18.dp))
    } as (Composer, Int) -> Unit

    internal val toolbarForwardIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        -785213240, 
        false
    ) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, "Forward", modifier = Modifier.size(18.dp))
    } as (Composer, Int) -> Unit

    internal val toolbarReloadIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        1645953242, 
        false
    ) @Composable {
        Icon(Icons.Filled.Refresh, "Refresh", modifier = Modifier.size(18.dp))
    } as (Composer, Int) -> Unit

    internal val toolbarDownloadsIcon: (BoxScope, Composer, Int) -> Unit = (@Composable { _: BoxScope ->
        Icon(Icons.Filled.Download, "Downloads", modifier = Modifier.size(18.dp))
    }).asBlock()

    internal val toolbarSettingsIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        1027191648, 
        false
    ) @Composable {
        Icon(Icons.Filled.Settings, "Settings and Admin", modifier = Modifier.size(18.dp))
    } as (Composer, Int) -> Unit

    internal val stopAudioIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        1381261274, 
        false
    ) @Composable {
        // Unlike the 18dp group above, the stop icon keeps the default size.
        Icon(Icons.Filled.Stop, "Stop audio")
    } as (Composer, Int) -> Unit
}

/**
 * Casts a composable lambda to the block type it stands for, unchecked: ComposableLambda implements
 * every FunctionN, but Kotlin's checked cast to a function type reads its arity as 2. For the same
 * reason a BoxScope block is not wrapped in composableLambdaInstance, whose call would cast it so.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asBlock(): T = this as T
