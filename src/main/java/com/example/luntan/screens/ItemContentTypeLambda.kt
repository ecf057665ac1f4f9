/*
 * Adapts a per-item content-type function to take list indexes instead.
 */
package com.example.luntan.screens

class ItemContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
