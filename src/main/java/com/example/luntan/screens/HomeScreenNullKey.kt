/*
 * Key function that returns null for every item, whatever it is.
 */
package com.example.luntan.screens

object HomeScreenNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }

}
