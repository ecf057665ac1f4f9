/*
 * Adapts a per-item content-type function to an index-based one by looking up items[index].
 */
package com.example.luntan.screens

class HomeScreenItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }

}
