/*
 * The app's type scale: Outfit for display and headline text, Plus Jakarta Sans for titles,
 * body and labels, and JetBrains Mono for technical details such as version strings.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R

/**
 * Each family holds one font resource at the default weight and style, so text in a bolder or
 * italic style uses that same file.
 */
val outfitFontFamily = FontFamily(Font(R.font.outfit))
val plusJakartaSansFontFamily = FontFamily(Font(R.font.plus_jakarta_sans))
/**
 * PrimeTypography below does not reference this family, so monospace text appears only where a
 * style sets it explicitly.
 */
val jetBrainsMonoFontFamily = FontFamily(Font(R.font.jetbrains_mono))

/**
 * The Material 3 default scale supplies every size, weight, line height and letter spacing, and
 * each copy below replaces only fontFamily.
 */
private val base = Typography()

/**
 * Fifteen roles are set: the three display and three headline roles get Outfit, and the nine
 * title, body and label roles get Plus Jakarta Sans. Any role not listed keeps the default family.
 */
val PrimeTypography = Typography(
    displayLarge = base.displayLarge.copy(fontFamily = outfitFontFamily),
    displayMedium = base.displayMedium.copy(fontFamily = outfitFontFamily),
    displaySmall = base.displaySmall.copy(fontFamily = outfitFontFamily),
    headlineLarge = base.headlineLarge.copy(fontFamily = outfitFontFamily),
    headlineMedium = base.headlineMedium.copy(fontFamily = outfitFontFamily),
    headlineSmall = base.headlineSmall.copy(fontFamily = outfitFontFamily),
    titleLarge = base.titleLarge.copy(fontFamily = plusJakartaSansFontFamily),
    titleMedium = base.titleMedium.copy(fontFamily = plusJakartaSansFontFamily),
    titleSmall = base.titleSmall.copy(fontFamily = plusJakartaSansFontFamily),
    bodyLarge = base.bodyLarge.copy(fontFamily = plusJakartaSansFontFamily),
    bodyMedium = base.bodyMedium.copy(fontFamily = plusJakartaSansFontFamily),
    bodySmall = base.bodySmall.copy(fontFamily = plusJakartaSansFontFamily),
    labelLarge = base.labelLarge.copy(fontFamily = plusJakartaSansFontFamily),
    labelMedium = base.labelMedium.copy(fontFamily = plusJakartaSansFontFamily),
    labelSmall = base.labelSmall.copy(fontFamily = plusJakartaSansFontFamily)
)
