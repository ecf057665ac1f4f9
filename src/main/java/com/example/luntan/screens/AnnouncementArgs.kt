package com.example.luntan.screens

// 定义公告参数数据类，包含标题、内容和日期
data class AnnouncementArgs(
    val title: String = "",
    val content: String = "",
    val date: String = ""
)
