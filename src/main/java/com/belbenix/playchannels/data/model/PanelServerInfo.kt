/*
 * Server connection details, all nullable; serverProtocol is read from the JSON key
 * server_protocol.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelServerInfo(
    val url: String? = null,
    val port: String? = null,
    @SerializedName("server_protocol") val serverProtocol: String? = null,
)
