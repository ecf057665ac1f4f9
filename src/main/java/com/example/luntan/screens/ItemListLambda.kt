/*
 * Packs posts, two text colours and a click handler into an object usable as a LazyListScope
 * builder; each call forwards them, with the scope, to itemListContent.
 */
package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import com.example.luntan.model.Post

class ItemListLambda(
    val items: List<Post>,
    val textPrimary: Color,
    val textSecondary: Color,
    val onItemClick: (Post) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) = itemListContent(
        items,
        textPrimary,
        textSecondary,
        onItemClick,
        lazyListScope,
    )
}
