/*
 * Index-to-item adapter for keys; an index outside items throws IndexOutOfBoundsException.
 */
package com.example.luntan.screens

class HomeScreenLazyItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
