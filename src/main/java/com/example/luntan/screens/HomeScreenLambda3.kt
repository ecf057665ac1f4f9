package com.example.luntan.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.example.luntan.model.ImageAnnouncement

/**
 * Holds every argument for HomeScreenContent so the call can be passed around as one object; the
 * fields are forwarded unchanged and in the same order, so a new HomeScreenContent parameter must
 * be added here too.
 */
class HomeScreenLambda3(
    private val modifier: Modifier,
    private val navController: NavController,
    private val onRefresh: () -> Unit,
    private val items1: List<Any>,
    private val isLoadingMore: Boolean,
    private val onClick1: (ImageAnnouncement) -> Unit,
    private val items2: List<Any>,
    private val onClick2: (Any) -> Unit,
    private val items3: List<Any>,
    private val items4: List<Any>,
    private val onClick3: (PagerState) -> Unit,
    private val isMoreLoading: Boolean
) {
    @Composable
    operator fun invoke() {
        // Each invocation recomposes HomeScreenContent with the values captured at construction,
        // never fresher ones.
        HomeScreenContent(
            modifier = modifier,
            navController = navController,
            onRefresh = onRefresh,
            items1 = items1,
            isLoadingMore = isLoadingMore,
            onClick1 = onClick1,
            items2 = items2,
            onClick2 = onClick2,
            items3 = items3,
            items4 = items4,
            onClick3 = onClick3,
            isMoreLoading = isMoreLoading
        )
    }
}
