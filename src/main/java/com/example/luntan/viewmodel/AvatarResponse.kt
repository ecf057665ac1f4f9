/*
 * Bundles a version, a base URL, the avatar entries and a count.
 */
package com.example.luntan.viewmodel

internal data class AvatarResponse(
    val version: Int,
    val base_url: String,
    val avatars: List<AvatarItem>,
    val count: Int
)
