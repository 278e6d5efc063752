/*
 * Draws a full-screen branded splash layer that fades in and out with `visible`, showing a
 * spring-scaled logo, the app and academy names, a spinner, and a version and developer pill at
 * the bottom. A one-time LaunchedEffect flips a flag so the logo springs from 0.78 to full size on
 * first composition. A DisposableEffect keyed on visibility and the sound setting plays a chime
 * while both are true. It releases that player when either key changes or the overlay leaves
 * composition. Blank app and academy names fall back to fixed text.
 */
package com.example.ui.components

import android.media.MediaPlayer
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.R
import com.example.model.AppSettingsConfig
import com.example.ui.theme.ImperialGold400
import com.example.ui.theme.jetBrainsMonoFontFamily
import com.example.ui.theme.PrimeNavy800
import com.example.ui.theme.PrimeNavy900
import com.example.ui.theme.PrimeNavy950

@Composable
fun SplashOverlay(visible: Boolean, settings: AppSettingsConfig) {
    val context = LocalContext.current
    // Starts false so the first frame draws the logo at 0.78 scale, giving the spring a change of
    // target to animate toward once the effect flips it.
    var animateIn by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the composable enters composition, not on each
    // recomposition; the pop-in therefore plays only once.
    LaunchedEffect(Unit) { animateIn = true }

    // A damping ratio of 0.5 is below 1, so the scale overshoots past 1 and settles back, a bounce
    // rather than a plain ease-in.
    val logoScale by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0.78f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "splashLogoScale",
    )

    // Re-runs whenever either key changes, and the previous run's onDispose runs first, so turning
    // the sound off or hiding the overlay stops the chime before any new player is made.
    DisposableEffect(visible, settings.splashSoundEnabled) {
        // Local to this effect run, so onDispose only touches the player this run created.
        var mediaPlayer: MediaPlayer? = null
        if (visible && settings.splashSoundEnabled) {
            // Any exception from creating or starting the player is swallowed, so a media failure
            // leaves the splash silent instead of crashing it; a null from create skips the setup
            // through the safe call.
            runCatching {
                mediaPlayer = MediaPlayer.create(context, R.raw.splash_chime)?.apply {
                    setVolume(0.75f, 0.75f)
                    // Frees the player as soon as the chime ends, without waiting for the effect
                    // to be disposed.
                    setOnCompletionListener { runCatching { release() } }
                    start()
                }
            }
        }
        // Hiding the overlay or leaving composition cuts a playing chime short and releases it,
        // with errors swallowed as above.
        onDispose {
            runCatching {
                mediaPlayer?.apply {
                    if (isPlaying) stop()
                    release()
                }
            }
        }
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The safe-drawing insets plus 24dp of padding keep the centered column and the bottom
        // pill clear of system bars, while the gradient background, applied before the padding,
        // still fills the whole screen.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(PrimeNavy950, PrimeNavy900, PrimeNavy800)),
            ).windowInsetsPadding(WindowInsets.safeDrawing).padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Scale comes before size, so the whole 136dp tile, border included, grows and
                // shrinks together; the clip and the border share the 32dp corner radius.
                Box(
                    modifier = Modifier
                        .scale(logoScale)
                        .size(136.dp)
                        .clip(RoundedCornerShape(32.dp))
                        .background(Color.White.copy(alpha = 0.08f))
                        .border(1.5.dp, ImperialGold400.copy(alpha = 0.55f), RoundedCornerShape(32.dp))
                        .padding(14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The same local icon serves as placeholder and error image, so it shows while
                    // the URL loads and stays if loading fails.
                    AsyncImage(
                        model = settings.logoUrl,
                        contentDescription = settings.academyName,
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(20.dp)),
                        placeholder = painterResource(R.drawable.prime_ga_icon_1796460787209),
                        error = painterResource(R.drawable.prime_ga_icon_1796460787209),
                        contentScale = ContentScale.Fit,
                    )
                }

                // The column's spacedBy also puts 14dp on each side of this spacer, so the gap
                // between logo tile and app name is 14 + 6 + 14 = 34dp.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = settings.appName.ifBlank { "NB-LC" },
                    color = Color.White,
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = settings.academyName.ifBlank { "Northbridge Learning Centre" },
                    color = ImperialGold400,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                )

                // By the same sum, the spinner sits 14 + 12 + 14 = 40dp below the academy name.
                Spacer(modifier = Modifier.height(12.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(30.dp),
                    color = ImperialGold400,
                    trackColor = Color.White.copy(alpha = 0.16f),
                    strokeWidth = 3.dp,
                )
            }

            // Aligned to the outer box's bottom inside the inset padding, so it stays put
            // regardless of the centered column's height.
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter),
                shape = CircleShape,
                color = Color.White.copy(alpha = 0.08f),
            ) {
                Text(
                    text = "v${settings.versionName} • ${settings.developerName}",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelMedium.copy(fontFamily = jetBrainsMonoFontFamily),
                )
            }
        }
    }
}
