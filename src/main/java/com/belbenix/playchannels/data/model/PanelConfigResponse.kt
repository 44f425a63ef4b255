/*
 * Decoded panel configuration reply carrying login screen settings, a server list and support
 * details; chatbotEnabled defaults to true when the constructor is called without it.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelConfigResponse(
    val success: Boolean,
    @SerializedName("panel_url") val panelUrl: String? = null,
    val login: PanelLoginConfig? = null,
    @SerializedName("chatbot_enabled") val chatbotEnabled: Boolean = true,
    val servers: List<PanelServer> = emptyList(),
    val support: PanelSupportConfig? = null
)
