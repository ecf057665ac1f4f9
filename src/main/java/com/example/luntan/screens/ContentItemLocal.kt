/*
 * Turns a content string into an ordered list of text and image items: the regex finds image URLs,
 * and the text between them is trimmed, with blank gaps dropped.
 */
package com.example.luntan.screens

// 定义本地的内容项类型，包含文本和图片两种类型
sealed class ContentItemLocal {
    data class TextContent(val text: String) : ContentItemLocal()
    data class ImageContent(val url: String) : ContentItemLocal()
}

private val contentImageRegex = Regex("""(https?://\S+\.(?:jpg|jpeg|png|gif|webp))""", RegexOption.IGNORE_CASE)

// Splits content into text and image parts, in their order; image URLs become image parts.
internal fun parseContentItems(content: String): List<ContentItemLocal> {
    val items = mutableListOf<ContentItemLocal>()
    var last = 0
    contentImageRegex.findAll(content).forEach { match ->
        val text = content.substring(last, match.range.first).trim()
        if (text.isNotEmpty()) items.add(ContentItemLocal.TextContent(text))
        items.add(ContentItemLocal.ImageContent(match.value))
        last = match.range.last + 1
    }
    val rest = content.substring(last).trim()
    if (rest.isNotEmpty()) items.add(ContentItemLocal.TextContent(rest))
    return items
}
