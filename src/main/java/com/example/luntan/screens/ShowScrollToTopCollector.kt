/*
 * Turns each (index, offset) pair into the scroll-to-top flag, which is set past index 2, or at
 * index 1 or 2 with offset above 100.
 */
package com.example.luntan.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ShowScrollToTopCollector(
    private val showScrollToTop: MutableState<Boolean>
) : FlowCollector<Pair<Int, Int>> {

    override suspend fun emit(value: Pair<Int, Int>) {
        val (index, offset) = value
        showScrollToTop.value = index > 2 || (index > 0 && offset > 100)
    }
}
