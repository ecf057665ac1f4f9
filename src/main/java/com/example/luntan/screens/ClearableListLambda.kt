package com.example.luntan.screens

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Builds the list body that has a clear-all action. The four Long values are colours passed
 * through unchanged to clearableListContent.
 */
class ClearableListLambda(
    val colorA: Long,
    val colorB: Long,
    val items: List<*>,
    val onClear: () -> Any?,
    val colorC: Long,
    val colorD: Long,
    val onItemClick: (Any?) -> Any?,
    val onDelete: (Any?) -> Any?,
) : (LazyListScope) -> Any? {
    /**
     * The constructor order differs from the call order, so keep the two in step when adding
     * parameters.
     */
    override fun invoke(lazyListScope: LazyListScope): Any? = clearableListContent(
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
