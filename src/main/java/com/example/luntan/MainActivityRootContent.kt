/*
 * Builds the app's root Compose UI. It reads the saved theme mode and font scale into remembered
 * state, turns them into a color scheme and scaled typography, and passes all shared state to
 * MainActivityContent inside LuntanTheme. Repository posts are passed down only while the
 * sample-data flag is true; otherwise an empty list goes down. Two effects react to that flag and
 * to the post list.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.sp
import com.example.luntan.repository.PostRepository
import com.example.luntan.screens.ThemeMode
import com.example.luntan.ui.theme.LuntanTheme
import com.example.luntan.viewmodel.PostViewModel

/**
 * Builds the app's root Compose content: restores theme and font-scale settings from
 * SharedPreferences, then wraps MainActivityContent in LuntanTheme with the derived colors and type
 * sizes.
 */
internal class MainActivityRootContent(private val repository: PostRepository, private val activity: MainActivity, private val viewModel: PostViewModel, private val sharedPrefs: SharedPreferences, private val hasImportedManually: Boolean, private val launcher: ActivityResultLauncher<String>) {
    @Composable
    operator fun invoke() {
        val scope = rememberCoroutineScope()
        // The stored string is read once, when this state is first remembered; a missing or
        // unrecognised value falls back to SYSTEM. Later changes live only in this state.
        val themeModeState = remember { 
            mutableStateOf(
                when (sharedPrefs.getString("theme_mode", "SYSTEM")) {
                    "LIGHT" -> ThemeMode.LIGHT
                    "DARK" -> ThemeMode.DARK
                    else -> ThemeMode.SYSTEM
                }
            )
        }
        // With no stored value the scale is 0.85, so text starts smaller than the theme's base
        // sizes.
        val fontSizeState = remember { mutableStateOf(sharedPrefs.getFloat("fontSizeScale", 0.85f)) }
        val snackbarHostState = remember { SnackbarHostState() }
        val sampleDataLoaded = remember { mutableStateOf(hasImportedManually) }
        // Holds an empty list until the repository flow emits its first value.
        val allPosts = repository.observePostsSortedByTop().collectAsState(initial = emptyList()).value
        // While the flag is false, defaultPosts stays empty, so the template effect below does
        // nothing.
        val defaultPosts = if (sampleDataLoaded.value) {
            allPosts
        } else emptyList()
        
        // Snackbar 显示状态与消息
        val isSnackbarVisible = remember { mutableStateOf(false) }
        val snackbarMessage = remember { mutableStateOf("") }
        
        // SYSTEM follows the device's dark-mode setting; LIGHT and DARK ignore it.
        val isDarkTheme = when (themeModeState.value) {
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
        
        val colorScheme = if (isDarkTheme) {
            darkColorScheme()
        } else {
            lightColorScheme()
        }
        
        // Only these four styles are scaled. For example, at 0.85 titleLarge becomes 22 × 0.85 =
        // 18.7sp and bodyMedium becomes 14 × 0.85 = 11.9sp.
        val typography = MaterialTheme.typography.copy(
            titleLarge = MaterialTheme.typography.titleLarge.copy(
                fontSize = (22 * fontSizeState.value).sp
            ),
            titleMedium = MaterialTheme.typography.titleMedium.copy(
                fontSize = (16 * fontSizeState.value).sp
            ),
            bodyLarge = MaterialTheme.typography.bodyLarge.copy(
                fontSize = (16 * fontSizeState.value).sp
            ),
            bodyMedium = MaterialTheme.typography.bodyMedium.copy(
                fontSize = (14 * fontSizeState.value).sp
            )
        )
        
        // Keyed on the flag, so this effect restarts whenever the flag changes, but it imports
        // only when the flag is true.
        LaunchedEffect(sampleDataLoaded.value) {
            if (sampleDataLoaded.value) {
                activity.importSampleMarkdownIfNeeded(activity, repository, sharedPrefs)
            }
        }
        
        // Restarts for each new post list and skips empty lists.
        LaunchedEffect(defaultPosts) {
            if (defaultPosts.isNotEmpty()) {
                viewModel.ensureDefaultTemplate(defaultPosts)
            }
        }
        
        LuntanTheme(colorScheme = colorScheme, typography = typography) {
            MainActivityContent(activity, repository, sharedPrefs, viewModel, defaultPosts, launcher, scope, snackbarHostState, snackbarMessage, isSnackbarVisible, themeModeState, fontSizeState, sampleDataLoaded).invoke()
        }
    }

    companion object {
        /**
         * Sets the text before the visibility flag, so anything reacting to the flag reads the new
         * message.
         */
        fun showSnackbar(message: MutableState<String>, show: MutableState<Boolean>, text: String) {
            message.value = text
            show.value = true
        }
    }
}
