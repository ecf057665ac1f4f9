/*
 * Keeps the previous comparator's order and breaks only its ties by id, larger first: ids 3 and 7
 * put 7 first.
 */
package com.example.luntan.screens

import com.example.luntan.model.Post

class ThenByIdDescendingComparator(
    private val previous: Comparator<Post>,
) : Comparator<Post> {
    override fun compare(left: Post, right: Post): Int {
        val compare = previous.compare(left, right)
        return if (compare != 0) compare else compareValues(right.id, left.id)
    }
}
