/*
 * Content-type function that ignores its item and always returns null.
 */
package com.example.luntan.screens

object HomeScreenNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }

}
