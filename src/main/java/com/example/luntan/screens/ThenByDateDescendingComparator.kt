/*
 * Keeps the previous comparator's order and breaks only its ties by date, larger first: dates 1
 * and 2 put 2 first.
 */
package com.example.luntan.screens

import com.example.luntan.model.Post

class ThenByDateDescendingComparator(
    private val previous: Comparator<Post>,
) : Comparator<Post> {
    override fun compare(left: Post, right: Post): Int {
        val compare = previous.compare(left, right)
        return if (compare != 0) compare else compareValues(right.date, left.date)
    }
}
