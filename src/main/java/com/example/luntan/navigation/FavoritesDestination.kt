/*
 * Binds the favorites route to FavoritesScreen, passing the post repository, a selection callback,
 * a back action and the theme flag. The caller owns the two MutableIntState objects that hold the
 * list position, so the position outlasts this destination leaving composition. The screen
 * receives the saved index and offset as a pair and reports changes back through a callback that
 * writes both states.
 */
package com.example.luntan.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.FavoritesScreen

internal class FavoritesDestination(
    private val repository: PostRepository,
    private val innerPadding: PaddingValues,
    private val onPostSelected: (Post) -> Unit,
    private val navController: NavHostController,
    private val lastFavoriteIndex: MutableIntState,
    private val lastFavoriteOffset: MutableIntState,
    private val isDarkTheme: Boolean,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only the bottom part of innerPadding is applied; the screen handles its other edges
        // itself.
        val modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())
        val onPost = { post: Post -> onPostSelected(post) }
        val onBack: () -> Unit = { navController.popBackStack() }
        val position = Pair(lastFavoriteIndex.intValue, lastFavoriteOffset.intValue)
        // A reported pair splits into index (first) and offset (second), matching the order used
        // to build position above.
        val onPositionChange = { pos: Pair<Int, Int> ->
            lastFavoriteIndex.intValue = pos.first
            lastFavoriteOffset.intValue = pos.second
        }
        FavoritesScreen(repository, modifier, onPost, onBack, position, onPositionChange, isDarkTheme)
    }
}
