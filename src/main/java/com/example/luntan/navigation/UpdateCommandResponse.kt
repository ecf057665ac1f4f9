/*
 * Wraps a command list; the JSON key check_interval maps to checkInterval, whose constructor
 * default is 1000.
 */
package com.example.luntan.navigation

import com.google.gson.annotations.SerializedName

data class UpdateCommandResponse(
    val commands: List<UpdateCommand>,
    //轮询周期
    @SerializedName("check_interval")
    val checkInterval: Long = 1000
)
