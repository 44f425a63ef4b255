/*
 * Server list response with a success flag; panelUrl is read from the JSON key panel_url.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelServersResponse(
    val success: Boolean,
    @SerializedName("panel_url") val panelUrl: String? = null,
    val servers: List<PanelServer> = emptyList(),
)
