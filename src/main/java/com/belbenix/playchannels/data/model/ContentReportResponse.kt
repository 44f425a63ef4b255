/*
 * Result of filing a report; the message and new id may be absent.
 */
package com.belbenix.playchannels.data.model

data class ContentReportResponse(
    val success: Boolean,
    val message: String? = null,
    val id: Int? = null
)
