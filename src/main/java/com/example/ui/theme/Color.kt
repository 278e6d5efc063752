/*
 * Holds named color constants, grouped by role, that the light and dark color schemes in the theme
 * draw from.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Deep Navy / Institutional Palettes
val PrimeNavy950 = Color(0xFF061121)
/**
 * The navy steps fill container and on-color roles in both schemes rather than acting as
 * backgrounds.
 */
val PrimeNavy900 = Color(0xFF0B203B)
val PrimeNavy800 = Color(0xFF132F54)

// Cobalt & Azure Accents
val PrimeCobalt500 = Color(0xFF1E63E9)
/**
 * The theme takes step 500 as the light primary and step 400 as the dark primary, and step 100 as
 * the dark on-container color.
 */
val PrimeCobalt400 = Color(0xFF4F8BFF)
val PrimeCobalt100 = Color(0xFFDCE8FF)

// Gold & Luxe Accents
val ImperialGold500 = Color(0xFFE5A11A)
val ImperialGold400 = Color(0xFFF6BD41)
val ImperialGold100 = Color(0xFFFFF1CF)

// Success & Error
val Emerald500 = Color(0xFF10B981)
val Emerald100 = Color(0xFFD1FAE5)
val Crimson500 = Color(0xFFEF4444)
val Crimson100 = Color(0xFFFEE2E2)

// Neutrals (Light mode)
val LightBackground = Color(0xFFF5F7FB)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFEAEFF7)
/**
 * In each mode one on-surface color serves both onBackground and onSurface.
 */
val LightOnSurface = Color(0xFF0D1B2A)
val LightOnSurfaceVariant = Color(0xFF4D5E75)
val LightOutline = Color(0xFFD0D9E8)

// Neutrals (Dark mode)
val DarkBackground = Color(0xFF070C15)
val DarkSurface = Color(0xFF0F1726)
val DarkSurfaceVariant = Color(0xFF182438)
val DarkOnSurface = Color(0xFFEDF2FA)
val DarkOnSurfaceVariant = Color(0xFF9AA9C1)
val DarkOutline = Color(0xFF28364F)
