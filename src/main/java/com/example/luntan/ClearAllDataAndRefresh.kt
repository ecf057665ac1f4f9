/*
 * Wipes every stored post, resets the manual-import flag, clears the settings update time, shows a
 * snackbar and refreshes the list, in that order, so an exception from clearAllPosts stops all
 * later steps.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel

suspend fun clearAllDataAndRefresh(
    repository: PostRepository,
    sharedPrefs: SharedPreferences,
    activity: MainActivity,
    viewModel: PostViewModel,
    hasImportedManuallyState: MutableState<Boolean>,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    repository.clearAllPosts()
    sharedPrefs.edit().putBoolean("hasImportedManually", false).apply()
    // The flag is reset in preferences for later launches and in the in-memory state for the
    // current UI.
    hasImportedManuallyState.value = false
    activity.settingsViewModel.clearUpdateTime()
    MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "数据已清除")
    viewModel.refresh()
}
