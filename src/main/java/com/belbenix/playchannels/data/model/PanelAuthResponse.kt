/*
 * Holds the decoded reply of a panel authentication call, with SerializedName mapping snake_case
 * JSON keys onto Kotlin properties.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only success lacks a default; the other fields fall back to null, false or an empty list, so
 * callers should check them before use.
 */
data class PanelAuthResponse(
    val success: Boolean,
    val message: String? = null,
    @SerializedName("login_type") val loginType: String? = null,
    @SerializedName("server_url") val serverUrl: String? = null,
    @SerializedName("server_name") val serverName: String? = null,
    @SerializedName("panel_url") val panelUrl: String? = null,
    @SerializedName("access_code") val accessCode: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("auth_username") val authUsername: String? = null,
    @SerializedName("auth_password") val authPassword: String? = null,
    @SerializedName("user_info") val userInfo: PanelUserInfo? = null,
    @SerializedName("server_info") val serverInfo: PanelServerInfo? = null,
    @SerializedName("manual_login_required") val manualLoginRequired: Boolean = false,
    val login: PanelLoginConfig? = null,
    val servers: List<PanelServer> = emptyList(),
    val debug: List<String>? = null
)
