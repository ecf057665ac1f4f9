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

/**
 * Used as a LazyColumn item lambda, taking the item index.
 */
class FavoritesItemContent(
    private val items: List<Post>,
    private val columnScope: ColumnScope,
    private val onSaveScrollPosition: (Int) -> Unit,
    private val lazyListState: LazyListState,
    private val onPostClick: (Post) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items; an index past the end throws rather than skipping the row.
        val post = items[index]
        // Runs inside the captured ColumnScope so the ColumnScope overload of AnimatedVisibility
        // is chosen, not the LazyItemScope one.
        with(columnScope) {
            // Because visible is always true, the exit fadeOut never plays; only the enter
            // animation runs, when the item first enters composition.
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
