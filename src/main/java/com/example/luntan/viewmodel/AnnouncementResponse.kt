package com.example.luntan.viewmodel

// 公告数据类
data class AnnouncementResponse(
    val data: List<RawAnnouncement>
)
