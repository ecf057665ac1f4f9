/*
 * Holds a processed announcement, keeping a plain-text body beside the full content.
 */
package com.example.luntan.navigation

data class HomeProcessedAnnouncement(
    val title    : String,
    val coverUrl : String,
    val cleanContent : String,     // 纯文本
    val date     : String,         // 日期字符串
    val fullContent : String       // 完整内容
)
