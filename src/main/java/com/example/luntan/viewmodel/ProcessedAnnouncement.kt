/*
 * An announcement that keeps its cover URL and preview text beside the original content.
 */
package com.example.luntan.viewmodel

data class ProcessedAnnouncement(
    val title: String,
    val coverUrl: String,
    val originalContent: String, // 原始内容
    val previewText: String,  // 文字卡片的预览内容
    val date: String
)
