/*
 * Filters posts by an optional category and a tag set, then adjusts the list scroll when filtering
 * is switched on or off. The MutableState arguments keep state between calls: hadActiveFilters
 * holds the previous call's filter status, and preFilterScrollPosition holds the post id and
 * offset saved when filtering starts.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.example.luntan.model.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun applyPostFilters(
    selectedCategory: String?,
    selectedTags: Set<String>,
    lazyListState: LazyListState,
    posts: List<Post>,
    hadActiveFilters: MutableState<Boolean>,
    preFilterScrollPosition: MutableState<Pair<Int, Int>?>,
    filteredPosts: MutableState<List<Post>>
) {
    delay(100L)
    val hasActiveFilters = selectedCategory != null || selectedTags.isNotEmpty()

    // Remember where the unfiltered list was before the first filter is applied
    if (!hadActiveFilters.value && hasActiveFilters) {
        val firstVisibleItemIndex = lazyListState.firstVisibleItemIndex
        val firstVisibleItemScrollOffset = lazyListState.firstVisibleItemScrollOffset
        // The position is stored by post id so that indexOfFirst can find it again later, and an
        // index past the end of posts saves nothing.
        val postId = posts.getOrNull(firstVisibleItemIndex)?.id
        if (postId != null) {
            preFilterScrollPosition.value = postId to firstVisibleItemScrollOffset
        }
    }

    val result = withContext(Dispatchers.Default) {
        posts.filter { post ->
            val matchesCategory = selectedCategory == null || post.category == selectedCategory
            // A post must carry every selected tag, so a post tagged a, b, c matches the tags {a,
            // b}, but a post tagged only a does not.
            val matchesTags = selectedTags.isEmpty() || selectedTags.all { post.tags.contains(it) }
            matchesCategory && matchesTags
        }
    }
    filteredPosts.value = result

    if (hadActiveFilters.value && !hasActiveFilters && preFilterScrollPosition.value != null) {
        // Filters were cleared: go back to the saved position
        val (postId, offset) = preFilterScrollPosition.value!!
        val index = posts.indexOfFirst { it.id == postId }
        if (index >= 0) {
            lazyListState.scrollToItem(index, offset)
        }
        preFilterScrollPosition.value = null
    } else if (hasActiveFilters && !hadActiveFilters.value) {
        // The list jumps to the top only when filtering switches on, so changing filters while
        // already filtered keeps the scroll position.
        lazyListState.scrollToItem(0)
    }
    hadActiveFilters.value = hasActiveFilters
}
