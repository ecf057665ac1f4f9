/*
 * Clears history in the view model first, then the shown list, which stays intact if that call
 * throws.
 */
package com.example.luntan.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.luntan.viewmodel.PostViewModel

internal suspend fun clearSearchHistory(viewModel: PostViewModel, searchHistory: SnapshotStateList<String>) {
    viewModel.clearSearchHistory()
    searchHistory.clear()
}
