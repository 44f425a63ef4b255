package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

/**
 * loginType is PanelLoginType.apiValue; account logins send username and password, code logins
 * the access code and device id. Null fields are left out of the JSON.
 */
data class PanelAuthRequest(
    @SerializedName("login_type") val loginType: String,
    val username: String? = null,
    val password: String? = null,
    @SerializedName("access_code") val accessCode: String? = null,
    @SerializedName("device_id") val deviceId: String? = null
)
