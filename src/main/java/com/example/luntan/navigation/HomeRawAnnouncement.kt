package com.example.luntan.navigation

/** 原始公告数据结构 */
data class HomeRawAnnouncement(
    val title   : String,
    val content : String,
    val date    : String
)
