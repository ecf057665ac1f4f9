/*
 * Shows one favorite post inside a lazy list, wrapped in a fade-and-slide entry animation. The
 * class holds the post list, the enclosing column scope, the list state and two callbacks. Calling
 * it with an index picks that post and hands off to a private composable that draws it. On a
 * click, the composable reports the scroll position first and then opens the post.
 */
package com.example.luntan.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import com.example.luntan.model.Post
import com.example.luntan.ui.theme.PostItem

class FavoritesItemContent(
    private val items: List<Post>,
    private val columnScope: ColumnScope,
    private val onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    private val lazyListState: LazyListState,
    private val onPostClick: (Post) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val post = items[index]
        // The AnimatedVisibility overload used here is an extension on ColumnScope, so it needs
        // this receiver.
        with(columnScope) {
            AnimatedVisibility(
                visible = true,
                enter = fadeIn() + slideInVertically(
                    animationSpec = spring(
                        stiffness = 1500f
                    )
                ),
                exit = fadeOut()
            ) {
                FavoritesItemAnimatedContent(
                    post = post,
                    onSaveScrollPosition = onSaveScrollPosition,
                    lazyListState = lazyListState,
                    onPostClick = onPostClick
                )
            }
        }
    }
}

// Saves the list position (item index, offset) before opening the post, so coming back restores it.
@Composable
private fun FavoritesItemAnimatedContent(
    post: Post,
    onSaveScrollPosition: (Pair<Int, Int>) -> Unit,
    lazyListState: LazyListState,
    onPostClick: (Post) -> Unit
) {
    PostItem(post) {
        // The first value is the index of the first visible item and the second is its scroll
        // offset in pixels, both read before onPostClick runs.
        onSaveScrollPosition(Pair(lazyListState.firstVisibleItemIndex, lazyListState.firstVisibleItemScrollOffset))
        onPostClick(post)
    }
}
