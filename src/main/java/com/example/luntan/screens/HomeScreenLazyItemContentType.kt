/*
 * Index-to-item adapter for content types; the lookup throws when index falls outside items.
 */
package com.example.luntan.screens

class HomeScreenLazyItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }

}
