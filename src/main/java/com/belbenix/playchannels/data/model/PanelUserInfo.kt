/*
 * Account details, all nullable; expDate is read from the JSON key exp_date, and status and auth
 * are kept unchanged.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelUserInfo(
    val username: String? = null,
    val status: String? = null,
    @SerializedName("exp_date") val expDate: String? = null,
    val auth: Int? = null,
)
