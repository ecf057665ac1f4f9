/*
 * One avatar entry, a file and a name, listed in AvatarResponse.
 */
package com.example.luntan.viewmodel

internal data class AvatarItem(val file: String, val name: String)
