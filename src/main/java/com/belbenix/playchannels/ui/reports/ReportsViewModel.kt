/*
 * Loads the current user's content reports into an observable state flow and sends new reports
 * through the panel service. loadReports replaces the whole state with either the fetched list or
 * an error message, so a failure clears any earlier list. submitReport leaves that state untouched
 * and reports its outcome only through its callbacks. Both run in viewModelScope and read
 * session.username when the coroutine runs.
 */
package com.belbenix.playchannels.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.ContentReportRequest
import com.belbenix.playchannels.data.session.ServerSession

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReportsViewModel(
    private val panelService: PanelService,
    private val session: ServerSession
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState

    fun loadReports() {
        viewModelScope.launch {
            // Copying the state keeps the current reports visible while a reload runs, and clears
            // any earlier error.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val response = panelService.getReports(session.username)
                if (!response.success) {
                    // error() throws IllegalStateException, so an unsuccessful response reaches
                    // the catch block below with the server message or this fallback text.
                    error(response.message ?: "Não foi possível carregar os relatos")
                }

                _uiState.value = ReportsUiState(
                    isLoading = false,
                    reports = response.reports
                )
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.value = ReportsUiState(
                    isLoading = false,
                    errorMessage = e.message ?: "Erro ao carregar relatos"
                )
            }
        }
    }

    fun submitReport(
        contentType: String,
        contentId: Int,
        contentTitle: String,
        issueType: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = panelService.submitReport(
                    ContentReportRequest(
                        username = session.username,
                        contentType = contentType,
                        contentId = contentId,
                        contentTitle = contentTitle,
                        issueType = issueType
                    )
                )
                // A failed response is turned into an exception, as in loadReports, so onError
                // receives its message.
                if (!response.success) {
                    error(response.message ?: "Não foi possível enviar o relato")
                }
                onSuccess()
            } catch (e: Exception) {
                e.printStackTrace()
                onError(e.message ?: "Erro ao enviar relato")
            }
        }
    }
}
