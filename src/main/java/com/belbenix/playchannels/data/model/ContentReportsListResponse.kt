/*
 * Reply listing content reports; reports falls back to an empty list when the field is omitted.
 */
package com.belbenix.playchannels.data.model

data class ContentReportsListResponse(
    val success: Boolean,
    val reports: List<ContentReportItem> = emptyList(),
    val message: String? = null
)
