/*
 * Draws one row of the post list. It takes the post at the given index and shows it with PostItem,
 * passing a click handler that saves the scroll position before opening that post.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.luntan.model.Post
import com.example.luntan.ui.theme.PostItem

class PostListItemContent(
    private val items: List<Post>,
    private val lazyListState: LazyListState,
    private val filteredPosts: MutableState<List<Post>>,
    private val onSaveScrollPosition: Function1<Pair<Int, Int>, Unit>,
    private val onPostClick: Function1<Post, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val post = items[index]
        // remember keeps the same handler across recompositions until one of these five keys
        // changes, so PostItem gets a stable callback.
        val onClick = remember(lazyListState, filteredPosts, onSaveScrollPosition, onPostClick, post) {
            PostClickHandler(lazyListState, onSaveScrollPosition, onPostClick, post, filteredPosts)
        }
        PostItem(post, onClick)
    }
}
