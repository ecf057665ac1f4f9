package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color

/**
 * Builds the list body that has a clear-all action. The four colours are passed through unchanged
 * to clearableListContent.
 */
class ClearableListLambda(
    val colorA: Color,
    val colorB: Color,
    val items: List<String>,
    val onClear: () -> Unit,
    val colorC: Color,
    val colorD: Color,
    val onItemClick: (String) -> Unit,
    val onDelete: (String) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * The constructor order differs from the call order, so keep the two in step when adding
     * parameters.
     */
    override fun invoke(lazyListScope: LazyListScope) = clearableListContent(
        colorA,
        colorB,
        items,
        onClear,
        colorC,
        colorD,
        onItemClick,
        onDelete,
        lazyListScope,
    )
}
