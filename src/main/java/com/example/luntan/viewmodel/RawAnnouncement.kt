/*
 * An announcement as plain title, content and date strings, with no cover or preview.
 */
package com.example.luntan.viewmodel

internal data class RawAnnouncement(
    val title: String,
    val content: String,
    val date: String
)
