package com.example.luntan.viewmodel

/**
 * 用户资料VM模型
 */
data class UserProfileData(
    val name: String,
    val avatarUrl: String
)
