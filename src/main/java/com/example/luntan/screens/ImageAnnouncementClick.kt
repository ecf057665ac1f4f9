/*
 * Click action for an image announcement: invoking it serializes the whole ImageAnnouncement with
 * Gson, encodes the JSON as unwrapped URL-safe Base64, and navigates to the imageAnnouncement
 * route with that string.
 */
package com.example.luntan.screens

import androidx.navigation.NavController
import com.example.luntan.model.ImageAnnouncement
import com.google.gson.Gson

class ImageAnnouncementClick(
    private val announcement: ImageAnnouncement,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        val json = Gson().toJson(announcement)
        val encodedData = android.util.Base64.encodeToString(
            json.toByteArray(),
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
        )
        navController.navigate("imageAnnouncement/$encodedData")
    }
}
