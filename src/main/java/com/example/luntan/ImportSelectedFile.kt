/*
 * Imports a JSON file read through the content resolver from the activity's selected URI. On
 * success it sets the manual-import flag, shows a snackbar and refreshes. Any Exception becomes a
 * failure snackbar.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel

suspend fun importSelectedFile(
    activity: MainActivity,
    repository: PostRepository,
    sharedPrefs: SharedPreferences,
    viewModel: PostViewModel,
    hasImportedManuallyState: MutableState<Boolean>,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    val uri = activity.selectedUri ?: return
    try {
        // If openInputStream returns null, the block is skipped and no message is shown.
        activity.contentResolver.openInputStream(uri)?.use { stream ->
            repository.importJson(stream)
            hasImportedManuallyState.value = true
            sharedPrefs.edit().putBoolean("hasImportedManually", true).apply()
            MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "导入成功")
            viewModel.refresh()
        }
    } catch (e: Exception) {
        MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "导入失败: ${e.message}")
    }
    // The URI is cleared after success, failure or a null stream, but not when it was already
    // null.
    activity.selectedUri = null
}
