/*
 * Builds the activity's Compose screen by rendering AppNavGraph with callbacks wired to the
 * activity, repository, view model and shared preferences. It then draws a green message box on
 * top while showCustomSnackbar is true. State is shared through MutableState holders passed in by
 * the caller and through mutable properties on activity (currentScreen, selectedPost,
 * showSettings, selectedUri), which callbacks write and the next composition reads back. An effect
 * keyed on selectedUri runs the file import whenever that value changes.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.luntan.model.Post
import com.example.luntan.navigation.AppNavGraph
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.ThemeMode
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every value it renders or mutates is owned by the caller and injected
 * here.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
    private val repository: PostRepository,
    private val sharedPrefs: SharedPreferences,
    private val viewModel: PostViewModel,
    private val posts: List<Post>,
    private val launcher: ActivityResultLauncher<String>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val snackbarMessage: MutableState<String>,
    private val showCustomSnackbar: MutableState<Boolean>,
    private val themeMode: MutableState<ThemeMode>,
    private val fontScale: MutableState<Float>,
    private val hasImportedManually: MutableState<Boolean>,
) {
    /**
     * Declared as invoke so an instance can be called like a composable function from the
     * activity's setContent block.
     */
    @Composable
    operator fun invoke() {
        // TopStart alignment applies to the nav graph; the message box overrides it with its own
        // BottomCenter alignment.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Theme is stored by enum name under "theme_mode" and font scale under
            // "fontSizeScale", so reading them back needs the same keys and a name matching a
            // ThemeMode constant.
            AppNavGraph(
                posts = posts,
                repository = repository,
                viewModel = viewModel,
                appDataViewModel = activity.appDataViewModel,
                settingsViewModel = activity.settingsViewModel,
                onImportClicked = { launcher.launch("application/json") },
                onDelete = { post ->
                    scope.launch {
                        // Launched on the scope's own dispatcher, unlike URL import, which is
                        // moved to Dispatchers.IO.
                        deletePostAndRefresh(repository, post, viewModel, snackbarMessage, showCustomSnackbar)
                    }
                },
                onSettingsClicked = { activity.showSettings = true },
                onThemeChanged = { mode ->
                    themeMode.value = mode
                    sharedPrefs.edit().putString("theme_mode", mode.name).apply()
                },
                onFontSizeChanged = { scale ->
                    fontScale.value = scale
                    sharedPrefs.edit().putFloat("fontSizeScale", scale).apply()
                },
                onClearData = {
                    scope.launch {
                        clearAllDataAndRefresh(
                            repository,
                            sharedPrefs,
                            activity,
                            viewModel,
                            hasImportedManually,
                            snackbarMessage,
                            showCustomSnackbar
                        )
                    }
                },
                onImportFromUrl = { silent ->
                    scope.launch(Dispatchers.IO) {
                        // The silent flag from the nav graph is passed through unchanged, and the
                        // work runs on Dispatchers.IO.
                        importFromUrlAndReport(
                            repository,
                            sharedPrefs,
                            silent,
                            viewModel,
                            hasImportedManually,
                            snackbarMessage,
                            showCustomSnackbar
                        )
                    }
                },
                currentThemeMode = themeMode.value,
                fontSizeScale = fontScale.value,
                currentScreen = activity.currentScreen,
                selectedPost = activity.selectedPost,
                showSettings = activity.showSettings,
                onScreenChange = { newScreen -> activity.currentScreen = newScreen },
                onPostSelected = { post -> activity.selectedPost = post },
                onSettingsChange = { show -> activity.showSettings = show },
                snackbarHostState = snackbarHostState
            )
            // Declared after AppNavGraph inside the same Box, so it is drawn above it.
            if (showCustomSnackbar.value) {
                // Padding before background leaves a 16dp outer margin, and padding after it adds
                // 16dp of inner space around the text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .background(
                            color = Color(0xFF4CAF50),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(16.dp)
                        .align(Alignment.BottomCenter)
                ) {
                    Text(
                        text = snackbarMessage.value,
                        color = Color.White,
                        fontSize = 16.sp
                    )
                }
                // Starts when this branch enters composition and is cancelled if the flag turns
                // false first. Because the key is Unit, setting the flag true again while the box
                // is already showing does not restart the 3000 ms timer.
                LaunchedEffect(Unit) {
                    delay(3000)
                    showCustomSnackbar.value = false
                }
            }
        }
        // Copied into a local so it can serve as the effect key; a new value cancels the running
        // import and starts another.
        val currentUri = activity.selectedUri
        // Also runs once on first composition with whatever selectedUri holds then. The helper
        // receives the activity rather than the URI, so it reads the value itself.
        LaunchedEffect(currentUri) {
            importSelectedFile(
                activity,
                repository,
                sharedPrefs,
                viewModel,
                hasImportedManually,
                snackbarMessage,
                showCustomSnackbar
            )
        }
    }
}
