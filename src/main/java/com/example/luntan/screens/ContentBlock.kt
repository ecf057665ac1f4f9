/*
 * A sealed type that holds content as either plain text or an image URL.
 */
package com.example.luntan.screens

// 定义内容块，包含文本和图片两种类型
sealed class ContentBlock {
    data class Text(val content: String) : ContentBlock()
    data class Image(val url: String) : ContentBlock()
}
