package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import com.example.luntan.model.Post
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns a (first visible index, offset) pair into a saved position keyed by post id, so the spot
 * stays valid when the list changes.
 */
internal class ScrollPositionCollector(
    private val onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    private val filteredPosts: MutableState<List<Post>>
) : FlowCollector<Pair<Int, Int>> {

    override suspend fun emit(value: Pair<Int, Int>) {
        val (index, offset) = value
        // The position is saved as the id of the first visible post plus its scroll offset
        val post = filteredPosts.value.getOrNull(index)
        // An index past the end of the current filtered list saves nothing and keeps the last
        // saved position.
        if (post != null) {
            onSaveScrollPosition(post.id to offset)
        }
    }
}
