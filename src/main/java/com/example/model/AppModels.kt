/*
 * Supplies the built-in navigation entries for home, result, portal, media and contact, each
 * marked visible with its last positional argument false.
 */
package com.example.model

/**
 * Each call builds a new list in the same fixed order, so a caller's list does not share state
 * with lists returned by other calls.
 */
fun defaultNavigationItems(): List<NavItemConfig> = listOf(
    NavItemConfig(
        id = "home",
        label = "Home",
        url = "https://www.school.example",
        iconKey = "home",
        enabled = true,
        false
    ),
    NavItemConfig(
        id = "result",
        label = "Result",
        url = "https://www.school.example/portal2/result-public.php",
        iconKey = "result",
        enabled = true,
        false
    ),
    NavItemConfig(
        id = "portal",
        label = "Portal",
        url = "https://www.school.example/portal2",
        iconKey = "portal",
        enabled = true,
        false
    ),
    NavItemConfig(
        id = "media",
        label = "Media",
        url = "https://www.school.example/media/",
        iconKey = "media",
        enabled = true,
        false
    ),
    NavItemConfig(
        id = "contact",
        label = "Contact",
        url = "https://wa.me/2340000000000?text=Hi!%20I'd%20like%20to%20know%20more.",
        iconKey = "contact",
        enabled = true,
        false
    )
)
