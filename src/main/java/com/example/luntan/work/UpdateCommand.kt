/*
 * Holds one entry of the commands list that Gson parses from the update feed.
 */
package com.example.luntan.work

data class UpdateCommand(
    val id: String,
    val message: String,
    val show: Boolean,
    val force: Boolean
)
