/*
 * Adapts a per-item key function to an index-based one by looking up items[index].
 */
package com.example.luntan.screens

class HomeScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
