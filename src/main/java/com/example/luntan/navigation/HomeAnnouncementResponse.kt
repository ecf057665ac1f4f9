package com.example.luntan.navigation

/** 原始公告 API 响应结构 */
data class HomeAnnouncementResponse(val data: List<HomeRawAnnouncement>)
