/*
 * Gson reads the user_info and server_info fields into this class, and either one may be null.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo?,
    @SerializedName("server_info") val serverInfo: ServerInfo?,
)
