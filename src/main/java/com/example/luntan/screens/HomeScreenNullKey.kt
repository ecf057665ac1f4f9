package com.example.luntan.screens

/**
 * Always returns null, meaning no explicit key or content type.
 */
object HomeScreenNullKey : (Any) -> Nothing? {
    override fun invoke(p1: Any): Nothing? {
        return null
    }

}
