package com.example.luntan.screens

import androidx.compose.runtime.Composer

/**
 * Composable content for the row at a fixed index. The index is fixed per instance, so each row
 * needs its own object.
 */
class SearchItemLambda(
    val items: List<*>,
    val onItemClick: (Any?) -> Any?,
    val onClear: () -> Any?,
    val onDelete: (Any?) -> Any?,
    val colorA: Long,
    val colorB: Long,
    val colorC: Long,
    val colorD: Long,
    val index: Int,
) : (Composer, Int) -> Any? {
    /**
     * The Int after the composer is passed through untouched to composeSearchItem.
     */
    override fun invoke(composer: Composer, value: Int): Any? = composeSearchItem(
        items,
        onItemClick,
        onClear,
        onDelete,
        colorA,
        colorB,
        colorC,
        colorD,
        index,
        composer,
        value,
    )
}
