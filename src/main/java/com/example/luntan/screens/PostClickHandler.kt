/*
 * Click callback for one post that records where the list is scrolled and then calls onPostClick
 * with the post it was built for.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.example.luntan.model.Post

// Saves the current scroll position (by the id of the first visible post) before opening the post.
internal class PostClickHandler(
    private val lazyListState: LazyListState,
    private val onSaveScrollPosition: Function1<Pair<Int, Int>, Unit>,
    private val onPostClick: Function1<Post, Unit>,
    private val post: Post,
    private val filteredPosts: MutableState<List<Post>>
) : Function1<Post, Unit> {
    override fun invoke(clickedPost: Post) {
        val firstVisibleItemIndex = lazyListState.firstVisibleItemIndex
        val firstVisibleItemScrollOffset = lazyListState.firstVisibleItemScrollOffset
        // The first visible index is turned into a post id through filteredPosts; if that index is
        // past the list's end, nothing is saved.
        val id = filteredPosts.value.getOrNull(firstVisibleItemIndex)?.id
        if (id != null) {
            onSaveScrollPosition(id to firstVisibleItemScrollOffset)
        }
        // The post opens whether or not a position was saved.
        onPostClick(post)
    }
}
