/*
 * Imports posts from a URL through the repository and reports the outcome: success marks the
 * import and refreshes, while any Exception shows a failure snackbar.
 */
package com.example.luntan

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.luntan.repository.PostRepository
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importFromUrlAndReport(
    repository: PostRepository,
    sharedPrefs: SharedPreferences,
    silent: Boolean,
    viewModel: PostViewModel,
    hasImportedManuallyState: MutableState<Boolean>,
    snackbarMessage: MutableState<String>,
    showCustomSnackbar: MutableState<Boolean>
) {
    try {
        repository.importFromUrl()
        // The follow-up steps switch to Dispatchers.Main before writing the Compose state.
        withContext(Dispatchers.Main) {
            markImportedAndRefresh(sharedPrefs, silent, viewModel, hasImportedManuallyState, snackbarMessage, showCustomSnackbar)
        }
    } catch (e: Exception) {
        // Exceptions thrown by markImportedAndRefresh are caught here as well, because that call
        // sits inside the try.
        withContext(Dispatchers.Main) { showImportFailure(e, snackbarMessage, showCustomSnackbar) }
    }
}
