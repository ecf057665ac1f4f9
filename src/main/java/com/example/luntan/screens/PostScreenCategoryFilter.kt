/*
 * Renders the post filter panel: a category row where at most one category is chosen, and a tag
 * row where any number of tags can be chosen. The composable keeps no selection state of its own.
 * The caller passes in the current category and tag set, and gets replacement values back through
 * onCategoryChange and onTagsChange, so chips change only after the caller feeds the new values
 * back in. A row and its header are skipped when their source list is empty. Each LazyRow keeps
 * its scroll position in a LazyListState owned by the caller.
 */
package com.example.luntan.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Unified compact single/multi select filter section
@Composable
fun AnimatedVisibilityScope.PostScreenCategoryFilter(
    allCategories: List<String>,
    selectedCategory: String?,
    categoryListState: LazyListState,
    onCategoryChange: (String?) -> Unit,
    isDarkTheme: Boolean,
    chipUnselectedColor: Color,
    allTags: List<String>,
    selectedTags: Set<String>,
    tagListState: LazyListState,
    onTagsChange: (Set<String>) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This top gap is drawn even when both lists are empty, in which case the column holds
        // only this spacer.
        Spacer(Modifier.height(10.dp))
        // Compact horizontal scrollable filter row
        if (allCategories.isNotEmpty()) {
            // At most one category can be chosen, so the header count is always 0 or 1.
            CompactFilterSectionHeader(
                title = "分类",
                icon = Icons.Outlined.Category,
                selectedCount = if (selectedCategory != null) 1 else 0
            )
            Spacer(Modifier.height(6.dp))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = categoryListState,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The clear chip is the first item, so allCategories[i] sits at row position i +
                // 1; any scrolling through categoryListState must allow for that offset.
                item {
                    CategoryAllChip(
                        selectedCategory = selectedCategory,
                        onCategorySelected = onCategoryChange,
                        isDarkTheme = isDarkTheme,
                        chipUnselectedColor = chipUnselectedColor
                    )
                }
                // Items are addressed by index with no key, and CategoryChip compares by value, so
                // duplicate names in allCategories would all appear selected together.
                items(allCategories.size) { index ->
                    CategoryChip(
                        categories = allCategories,
                        index = index,
                        selectedCategory = selectedCategory,
                        onCategorySelected = onCategoryChange,
                        isDarkTheme = isDarkTheme,
                        chipUnselectedColor = chipUnselectedColor
                    )
                }
            }
        }

        // Tag section
        if (allTags.isNotEmpty()) {
            // This gap sits inside the tag branch, so it appears only when the tag row is shown.
            Spacer(Modifier.height(10.dp))
            // The count is selectedTags.size, so it also counts selected tags that are absent from
            // allTags.
            CompactFilterSectionHeader(
                title = "标签",
                icon = Icons.Outlined.LocalOffer,
                selectedCount = selectedTags.size
            )
            Spacer(Modifier.height(6.dp))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = tagListState,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // There is no clear chip here; an empty set reaches onTagsChange only by
                // deselecting each tag, or through the results bar's clear button.
                items(allTags.size) { index ->
                    TagChip(
                        tags = allTags,
                        index = index,
                        selectedTags = selectedTags,
                        onTagsSelected = onTagsChange,
                        isDarkTheme = isDarkTheme,
                        chipUnselectedColor = chipUnselectedColor
                    )
                }
            }
        }
    }
}

// "全部" chip: selected when no category is chosen; a click clears the category.
@Composable
private fun CategoryAllChip(
    selectedCategory: String?,
    onCategorySelected: (String?) -> Unit,
    isDarkTheme: Boolean,
    chipUnselectedColor: Color
) {
    CompactFilterChip(
        selected = selectedCategory == null,
        onClick = { onCategorySelected(null) },
        label = "全部",
        enabled = true,
        unselectedColor = chipUnselectedColor
    )
}

// Single-select chip for categories[index].
@Composable
private fun CategoryChip(
    categories: List<String>,
    index: Int,
    selectedCategory: String?,
    onCategorySelected: (String?) -> Unit,
    isDarkTheme: Boolean,
    chipUnselectedColor: Color
) {
    // The index must lie in 0 until categories.size, which the items(allCategories.size) call
    // guarantees.
    val category = categories[index]
    CompactFilterChip(
        selected = category == selectedCategory,
        onClick = { onCategorySelected(category) },
        label = category,
        enabled = true,
        unselectedColor = chipUnselectedColor
    )
}

// Multi-select chip for tags[index]: a click adds the tag to the set or removes it.
@Composable
private fun TagChip(
    tags: List<String>,
    index: Int,
    selectedTags: Set<String>,
    onTagsSelected: (Set<String>) -> Unit,
    isDarkTheme: Boolean,
    chipUnselectedColor: Color
) {
    val tag = tags[index]
    // This is computed once per composition, and the click lambda uses this value together with
    // the selectedTags captured at the same time.
    val selected = tag in selectedTags
    // Toggle example: with selectedTags {a}, clicking b sends {a, b}, and clicking a sends {}.
    CompactFilterChip(
        selected = selected,
        onClick = { onTagsSelected(if (selected) selectedTags - tag else selectedTags + tag) },
        label = tag,
        enabled = true,
        unselectedColor = chipUnselectedColor
    )
}
