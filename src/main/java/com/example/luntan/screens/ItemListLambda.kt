package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Builds the list body without any clear or delete actions. It only passes items, two colours and
 * the click handler through.
 */
class ItemListLambda(
    val items: List<*>,
    val colorA: Long,
    val colorB: Long,
    val onItemClick: (Any?) -> Any?,
) : (LazyListScope) -> Any? {
    override fun invoke(lazyListScope: LazyListScope): Any? = itemListContent(
        items,
        colorA,
        colorB,
        onItemClick,
        lazyListScope,
    )
}
