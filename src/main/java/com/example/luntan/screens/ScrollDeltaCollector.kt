/*
 * Clears isFilterScrollVisible once scrolling in one direction adds up past scrollThreshold. Each
 * emitted triple holds the first visible index, its offset and whether the list can scroll.
 * Changes against the stored last values become a pixel delta, summed in accumulatedScrollDelta.
 */
package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollDeltaCollector(
    private val scrollThreshold: Int,
    private val lastScrollIndex: MutableState<Int>,
    private val lastScrollOffset: MutableState<Int>,
    private val accumulatedScrollDelta: MutableState<Int>,
    private val isFilterScrollVisible: MutableState<Boolean>
) : FlowCollector<Triple<Int, Int, Boolean>> {
    override suspend fun emit(value: Triple<Int, Int, Boolean>) {
        val index = value.first
        val offset = value.second
        val canScroll = value.third
        if (canScroll) {
            // each item step counts as 200 px of scrolling
            val delta = (index - lastScrollIndex.value) * 200 + (offset - lastScrollOffset.value)
            accumulatedScrollDelta.value += delta

            // Only a positive total can clear the flag; this collector never sets it back to true.
            if (accumulatedScrollDelta.value > scrollThreshold && isFilterScrollVisible.value) {
                isFilterScrollVisible.value = false
                accumulatedScrollDelta.value = 0
            }
            // restart accumulation when the scroll direction changes
            if (accumulatedScrollDelta.value > 0 && delta < 0 || accumulatedScrollDelta.value < 0 && delta > 0) {
                accumulatedScrollDelta.value = delta
            }
        }
        // Last values update even when canScroll is false, so a later scroll does not count that
        // jump.
        lastScrollIndex.value = index
        lastScrollOffset.value = offset
    }
}
