/*
 * Keeps the coroutine scope, the query, the result and history lists, the loading, visibility and
 * error flags, and the view model. Each call forwards these same references to
 * enhancedSearchAction, so any update it makes lands in the caller's own state objects.
 */
package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import com.example.luntan.model.Post
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the search action needs so it can be passed as a plain no-argument callback.
 */
class SearchActionLambda(
    val scope: CoroutineScope,
    val query: MutableState<String>,
    val focusManager: FocusManager,
    val viewModel: PostViewModel,
    val searchHistory: SnapshotStateList<String>,
    val results: SnapshotStateList<Post>,
    val showHistory: MutableState<Boolean>,
    val showResults: MutableState<Boolean>,
    val isLoading: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
) : () -> Unit {
    /**
     * Only forwards the call; all search work, launching and state changes happen inside
     * enhancedSearchAction.
     */
    override fun invoke() = enhancedSearchAction(
        scope,
        query,
        focusManager,
        viewModel,
        searchHistory,
        results,
        showHistory,
        showResults,
        isLoading,
        errorMessage,
    )
}
