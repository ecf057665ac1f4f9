/*
 * Describes one command, identified by id, with a message and two display flags.
 */
package com.example.luntan.navigation

data class UpdateCommand(
    val id: String,
    val message: String,
    val show: Boolean,      //是否显示
    val force: Boolean      //是否强制显示
)
