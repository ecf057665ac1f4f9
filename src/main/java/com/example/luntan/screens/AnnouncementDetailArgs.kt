package com.example.luntan.screens

// 定义公告详情参数数据类，包含标题、原始内容和日期
data class AnnouncementDetailArgs(
    val title: String = "",
    val originalContent: String = "",
    val date: String = ""
)
