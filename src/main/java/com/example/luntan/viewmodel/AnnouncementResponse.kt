package com.example.luntan.viewmodel

// 公告数据类
internal data class AnnouncementResponse(
    val data: List<RawAnnouncement>
)
