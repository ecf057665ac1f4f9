/*
 * The same text-or-image split as a sealed type, with fields named text and url.
 */
package com.example.luntan.screens

// 定义内容项类型，包含文本和图片两种类型
sealed class ContentItem {
    data class TextContent(val text: String) : ContentItem()
    data class ImageContent(val url: String) : ContentItem()
}
