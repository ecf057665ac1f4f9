package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color

/**
 * Builds the list body that has a clear-all action. The four colours are passed through unchanged
 * to clearableListContent.
 */
class ClearableListLambda(
    val textPrimary: Color,
    val textSecondary: Color,
    val items: List<String>,
    val onClear: () -> Unit,
    val cardBackground: Color,
    val accent: Color,
    val onItemClick: (String) -> Unit,
    val onDelete: (String) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * The constructor order differs from the call order, so keep the two in step when adding
     * parameters.
     */
    override fun invoke(lazyListScope: LazyListScope) = clearableListContent(
        textPrimary,
        textSecondary,
        items,
        onClear,
        cardBackground,
        accent,
        onItemClick,
        onDelete,
        lazyListScope,
    )
}
