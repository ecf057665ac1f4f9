package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import com.example.luntan.viewmodel.PostViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Callback for text changes that carries the same search state as SearchActionLambda. Like there,
 * the expanded flag is fixed when the object is built.
 */
class QueryChangeLambda(
    val query: MutableState<String>,
    val scope: CoroutineScope,
    val focusManager: FocusManager,
    val viewModel: PostViewModel,
    val searchHistory: SnapshotStateList<*>,
    val expanded: Boolean,
    val results: SnapshotStateList<*>,
    val showHistory: MutableState<*>,
    val showResults: MutableState<*>,
    val isLoading: MutableState<*>,
    val errorMessage: MutableState<*>,
) : (String) -> Any? {
    /**
     * The new text is passed last. The argument order must follow onQueryChange, since many state
     * parameters have the same type and a swap would still compile.
     */
    override fun invoke(value: String): Any? = onQueryChange(
        query,
        scope,
        focusManager,
        viewModel,
        searchHistory,
        expanded,
        results,
        showHistory,
        showResults,
        isLoading,
        errorMessage,
        value,
    )
}
