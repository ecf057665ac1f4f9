package com.example.luntan.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private at top level, so usable only inside this file.
 */
private data class NavItem(
    val route          : String,
    val label          : String,
    val unselectedIcon : ImageVector,
    val selectedIcon   : ImageVector
)
