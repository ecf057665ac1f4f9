package com.example.luntan.screens

// 定义本地的内容项类型，包含文本和图片两种类型
sealed class ContentItemLocal {
    /**
     * Mirrors ContentItem but is a separate type, so values must be converted explicitly.
     */
    data class TextContent(val text: String) : ContentItemLocal()
    data class ImageContent(val url: String) : ContentItemLocal()
}
