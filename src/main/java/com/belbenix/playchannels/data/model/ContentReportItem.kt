/*
 * Gson model for one content report as the server lists it, with `SerializedName` mapping the
 * snake_case JSON keys onto camelCase properties.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class ContentReportItem(
    val id: Int = 0,
    val username: String = "",
    @SerializedName("content_type") val contentType: String = "",
    @SerializedName("content_id") val contentId: Int = 0,
    @SerializedName("content_title") val contentTitle: String = "",
    @SerializedName("issue_type") val issueType: String = "",
    val status: String = "analyzing",
    @SerializedName("status_label") val statusLabel: String = "Em análise",
    @SerializedName("created_at") val createdAt: String = ""
)
