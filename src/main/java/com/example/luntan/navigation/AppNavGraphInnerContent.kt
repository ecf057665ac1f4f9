/*
 * Hosts the app's top-level navigation and the full-screen overlays that sit beside it. The class
 * takes every piece of shared state and every callback it needs through its constructor, and each
 * route gets its own subset. When composed, it starts a back-stack observer that reports screen
 * changes. It then builds the NavHost, starting at "home". After that it draws either the settings
 * screen or the post detail screen, depending on showSettings and selectedPost.
 */
package com.example.luntan.navigation

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.luntan.model.CarouselItem
import com.example.luntan.model.ImageAnnouncement
import com.example.luntan.model.Post
import com.example.luntan.model.ScrollingAnnouncement
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.EnhancedSearchScreen
import com.example.luntan.screens.PostDetailScreen
import com.example.luntan.screens.SettingsScreen
import com.example.luntan.screens.ThemeMode
import com.example.luntan.viewmodel.AppDataViewModel
import com.example.luntan.viewmodel.PostViewModel
import com.example.luntan.viewmodel.SettingsViewModel

/**
 * The scroll positions, filter selections and announcement lists are held as
 * MutableIntState/MutableState owned by the caller, not created here. Because of that, anything a
 * destination stores in them outlives that route's composition and is still there when the user
 * navigates back.
 */
internal class AppNavGraphInnerContent(
    private val navController: NavHostController,
    private val onScreenChange: (String) -> Unit,
    private val onSettingsClicked: () -> Unit,
    private val context: Context,
    private val isDarkTheme: Boolean,
    private val viewModel: PostViewModel,
    private val posts: List<Post>,
    private val onPostSelected: (Post?) -> Unit,
    private val lastClickedIndex: MutableIntState,
    private val lastClickedOffset: MutableIntState,
    private val onSettingsChange: (Boolean) -> Unit,
    private val onImportFromUrl: (Boolean) -> Unit,
    private val settingsViewModel: SettingsViewModel,
    private val postSelectedCategory: MutableState<String?>,
    private val postSelectedTags: MutableState<Set<String>>,
    private val postCategoryScrollIndex: MutableIntState,
    private val postCategoryScrollOffset: MutableIntState,
    private val postTagScrollIndex: MutableIntState,
    private val postTagScrollOffset: MutableIntState,
    private val appDataViewModel: AppDataViewModel,
    private val profileScrollPosition: MutableIntState,
    private val repository: PostRepository,
    private val lastFavoriteIndex: MutableIntState,
    private val lastFavoriteOffset: MutableIntState,
    private val hasPostData: Boolean,
    private val showSettings: Boolean,
    private val onThemeChanged: (ThemeMode) -> Unit,
    private val onFontSizeChanged: (Float) -> Unit,
    private val onClearData: (SnackbarHostState) -> Unit,
    private val onImportClicked: () -> Unit,
    private val currentThemeMode: ThemeMode,
    private val currentFontSize: Float,
    private val settingsSnackbarHostState: SnackbarHostState,
    private val selectedPost: Post?,
    private val homeAnnouncements: MutableState<List<HomeProcessedAnnouncement>>,
    private val isLoading: MutableState<Boolean>,
    private val scrollingAnnouncements: MutableState<List<ScrollingAnnouncement>>,
    private val carouselItems: MutableState<List<CarouselItem>>,
    private val imageAnnouncements: MutableState<List<ImageAnnouncement>>,
    private val updateNotificationMessage: MutableState<String?>,
    private val onDelete: (Post) -> Unit,
) {
    // The overlays are composed after the NavHost in the same call. showSettings is checked first,
    // so if settings are open and a post is also selected, only SettingsScreen appears. The post
    // detail shows again once onSettingsChange(false) closes settings.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // 在 AppNavGraph 内部运行“启动器”
        // navController 不变时，这个任务只会执行一次。
        LaunchedEffect(navController) {
            // The observer runs inside the effect's coroutine. It is cancelled when this
            // composable leaves composition or when navController changes, and a new one starts
            // for the new controller.
            observeBackStackEntries(navController, onScreenChange)
        }

        // startDestination must match one of the route strings registered in buildGraph, or the
        // host has no first screen to show.
        NavHost(navController = navController, startDestination = "home") {
            buildGraph(innerPadding)
        }

        if (showSettings) {
            // Clearing data also clears the stored update time. Both import paths save the update
            // time right after their import callback returns, not when any background loading
            // finishes.
            SettingsScreen(
                onBack = { onSettingsChange(false) },
                onThemeChanged = onThemeChanged,
                onFontSizeChanged = onFontSizeChanged,
                onClearData = {
                    onClearData(settingsSnackbarHostState)
                    settingsViewModel.clearUpdateTime()
                },
                onImportFromUrl = { silent -> onImportFromUrl(silent); settingsViewModel.saveUpdateTime() },
                onImportFromFile = { onImportClicked(); settingsViewModel.saveUpdateTime() },
                currentThemeMode = currentThemeMode,
                currentFontSize = currentFontSize,
                modifier = Modifier,
                snackbarHostState = settingsSnackbarHostState,
                lastUpdateTime = settingsViewModel.lastUpdateTime
            )
        } else if (selectedPost != null) {
            // onDelete captures the selectedPost from this composition. It deletes that post and
            // then sets the selection to null, which removes this overlay on the next
            // recomposition.
            PostDetailScreen(
                post = selectedPost,
                repository = repository,
                onBack = { onPostSelected(null) },
                onDelete = { onDelete(selectedPost); onPostSelected(null) }
            )
        }
    }

    // The route strings here must match those passed to navController.navigate elsewhere, because
    // navigation looks them up by exact pattern.
    private fun NavGraphBuilder.buildGraph(innerPadding: PaddingValues) {
        composable("home") {
            // Inside run, `it` is still the NavBackStackEntry from the composable lambda, so the
            // entry is passed straight into invoke.
            HomeComposable(
                innerPadding, navController, onSettingsClicked, context, isDarkTheme,
                homeAnnouncements, isLoading, scrollingAnnouncements, carouselItems, imageAnnouncements
            ).run { invoke(it) }
        }
        composable("posts") {
            PostComposable(
                viewModel, posts, innerPadding, onPostSelected, lastClickedIndex, lastClickedOffset,
                context, navController, onSettingsChange, onImportFromUrl, settingsViewModel,
                postSelectedCategory, postSelectedTags, postCategoryScrollIndex, postCategoryScrollOffset,
                postTagScrollIndex, postTagScrollOffset, isDarkTheme, scrollingAnnouncements, updateNotificationMessage
            ).run { invoke(it) }
        }
        composable("profile") {
            // invoke gets `this`, which is the AnimatedContentScope of the composable lambda,
            // along with the back-stack entry, so the destination can use both the transition
            // scope and the entry's arguments.
            ProfileDestination(
                innerPadding, onSettingsChange, onScreenChange, navController, context,
                appDataViewModel, profileScrollPosition, isDarkTheme, scrollingAnnouncements
            ).invoke(this, it)
        }
        composable("favorites") {
            FavoritesDestination(
                repository, innerPadding, onPostSelected, navController,
                lastFavoriteIndex, lastFavoriteOffset, isDarkTheme
            ).invoke(this, it)
        }
        // The braces declare a path argument named json. It is filled from the route string the
        // caller navigates to, and the destination reads it from the entry it receives.
        composable("announcement/{json}") { AnnouncementDestination(navController, isDarkTheme).invoke(this, it) }
        composable("simpleAnnouncementDetail/{argsJson}") { SimpleAnnouncementDetailDestination(navController, isDarkTheme).invoke(this, it) }
        composable("imageAnnouncement/{announcementJson}") { ImageAnnouncementDetailDestination(navController, isDarkTheme).invoke(this, it) }
        composable("search") {
            // Selecting a post from search calls the same onPostSelected as the posts list, so the
            // detail overlay above opens in the same way.
            EnhancedSearchScreen(navController, viewModel, { post: Post -> onPostSelected(post) }, isDarkTheme, hasPostData)
        }
    }
}
