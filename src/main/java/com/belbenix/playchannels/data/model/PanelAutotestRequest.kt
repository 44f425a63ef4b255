/*
 * Request body that pairs a device id with an access code, sent under snake_case JSON keys.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelAutotestRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("access_code") val accessCode: String
)
