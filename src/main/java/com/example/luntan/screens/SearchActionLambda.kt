package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the search action needs so it can be passed as a plain no-argument callback.
 * The expanded flag is a snapshot taken at construction and does not track later changes.
 */
class SearchActionLambda(
    val scope: CoroutineScope,
    val query: MutableState<*>,
    val focusManager: FocusManager,
    val viewModel: PostViewModel,
    val searchHistory: SnapshotStateList<*>,
    val expanded: Boolean,
    val results: SnapshotStateList<*>,
    val showHistory: MutableState<*>,
    val showResults: MutableState<*>,
    val isLoading: MutableState<*>,
    val errorMessage: MutableState<*>,
) : () -> Any? {
    /**
     * Argument order must match enhancedSearchAction exactly, because several parameters share the
     * same erased MutableState type.
     */
    override fun invoke(): Any? = enhancedSearchAction(
        scope,
        query,
        focusManager,
        viewModel,
        searchHistory,
        expanded,
        results,
        showHistory,
        showResults,
        isLoading,
        errorMessage,
    )
}
