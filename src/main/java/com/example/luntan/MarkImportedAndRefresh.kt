/*
 * Records that an import happened, in both the UI state and preferences, then refreshes the view
 * model; silent suppresses only the success snackbar.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.luntan.viewmodel.PostViewModel

suspend fun markImportedAndRefresh(
    sharedPrefs: SharedPreferences,
    silent: Boolean,
    viewModel: PostViewModel,
    hasImportedManuallyState: MutableState<Boolean>,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    hasImportedManuallyState.value = true
    // This is the same key that the clear action resets to false.
    sharedPrefs.edit().putBoolean("hasImportedManually", true).apply()
    if (!silent) {
        MainActivityRootContent.showSnackbar(snackbarMessage, showCustomSnackbar, "导入成功")
    }
    viewModel.refresh()
}
