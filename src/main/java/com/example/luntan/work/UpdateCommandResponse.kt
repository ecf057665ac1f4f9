/*
 * Root object Gson parses from the update feed; the JSON key check_interval maps to checkInterval.
 */
package com.example.luntan.work

import com.google.gson.annotations.SerializedName

data class UpdateCommandResponse(
    val commands: List<UpdateCommand>,
    @SerializedName("check_interval")
    val checkInterval: Long = 1000L
)
