/*
 * Sorts posts by isTop in descending order, because right is compared against left.
 */
package com.example.luntan.screens

import com.example.luntan.model.Post

class IsTopDescendingComparator : Comparator<Post> {
    override fun compare(left: Post, right: Post): Int = compareValues(right.isTop, left.isTop)
}
