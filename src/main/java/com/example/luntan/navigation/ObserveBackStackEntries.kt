package com.example.luntan.navigation

import androidx.navigation.NavHostController

// Reports the screen title that belongs to each newly shown route; unknown routes are ignored.
internal suspend fun observeBackStackEntries(navController: NavHostController, onScreenChange: (String) -> Unit) {
    // Suspends for as long as the collecting scope lives, and fires once per new back-stack entry.
    // Both "search" and "posts" report the same title.
    navController.currentBackStackEntryFlow.collect { backStackEntry ->
        when (backStackEntry.destination.route) {
            "home" -> onScreenChange("Home")
            "search" -> onScreenChange("Posts")
            "profile" -> onScreenChange("Profile")
            "favorites" -> onScreenChange("Favorites")
            "posts" -> onScreenChange("Posts")
        }
    }
}
