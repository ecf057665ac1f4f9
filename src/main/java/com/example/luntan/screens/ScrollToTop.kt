package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates the list back to its first item at zero offset.
 */
suspend fun scrollToTop(lazyListState: LazyListState) {
    lazyListState.animateScrollToItem(0,0)
}
