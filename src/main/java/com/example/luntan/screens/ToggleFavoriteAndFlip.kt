/*
 * Asks the repository to toggle a post's favorite, then inverts the shared Boolean state through
 * the read and write helpers. The flip happens only after the suspending call returns, so an
 * exception leaves the state unchanged.
 */
package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import com.example.luntan.model.Post
import com.example.luntan.repository.PostRepository

suspend fun toggleFavoriteAndFlip(repository: PostRepository, post: Post, state: MutableState<Boolean>) {
    repository.toggleFavorite(post)
    writeFavorite(state, !readFavorite(state))
}

internal fun readFavorite(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFavorite(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
