/*
 * Bundles one menu entry's icon, title, subtitle and click action; the icon gradient defaults to
 * AccentPink followed by a second fixed colour.
 */
package com.example.luntan.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ModernMenuItem(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
    val iconGradient: List<Color> = listOf(AccentPink, Color(0xFFFF8A80))
)
