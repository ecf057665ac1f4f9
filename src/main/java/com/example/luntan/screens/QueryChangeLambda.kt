package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.luntan.model.Post

/**
 * Callback for text changes; it carries only the state a text change touches.
 */
class QueryChangeLambda(
    val query: MutableState<String>,
    val results: SnapshotStateList<Post>,
    val showHistory: MutableState<Boolean>,
    val showResults: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
) : (String) -> Unit {
    /**
     * The new text is passed last. The argument order must follow onQueryChange, since many state
     * parameters have the same type and a swap would still compile.
     */
    override fun invoke(value: String) = onQueryChange(
        query,
        results,
        showHistory,
        showResults,
        errorMessage,
        value,
    )
}
