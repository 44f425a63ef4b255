/*
 * Outgoing body for filing a content report; every field is required, and the annotated snake_case
 * keys fix the JSON names sent.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class ContentReportRequest(
    val username: String,
    @SerializedName("content_type") val contentType: String,
    @SerializedName("content_id") val contentId: Int,
    @SerializedName("content_title") val contentTitle: String,
    @SerializedName("issue_type") val issueType: String
)
