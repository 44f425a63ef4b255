/*
 * Immutable state for the reports screen, which starts out loading with no reports and no error.
 */
package com.belbenix.playchannels.ui.reports

import com.belbenix.playchannels.data.model.ContentReportItem

data class ReportsUiState(
    val isLoading: Boolean = true,
    val reports: List<ContentReportItem> = emptyList(),
    val errorMessage: String? = null
)
