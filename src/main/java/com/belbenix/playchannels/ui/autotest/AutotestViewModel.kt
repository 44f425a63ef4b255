/*
 * Runs the autotest flow: it reads the device id and access code, checks the panel config,
 * requests an autotest and then either saves the returned login or sends the user to manual login.
 * Each step replaces or copies the single StateFlow state. The outcome reaches the caller only
 * through the onSuccess and onManualLoginRequired callbacks. Whether the chatbot is enabled
 * decides if a failure becomes an on-screen error or a switch to manual login.
 */
package com.belbenix.playchannels.ui.autotest

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.PanelAuthResponse
import com.belbenix.playchannels.data.model.PanelAutotestRequest
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.DeviceIdentifier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AutotestViewModel(
    private val panelService: PanelService,
    private val session: ServerSession
) : ViewModel() {

    /**
     * Mutable state stays private and is exposed read-only through uiState. It starts in the
     * loading state, so the first startAutotest call passes the guard.
     */
    private val _uiState = MutableStateFlow(AutotestUiState())
    val uiState: StateFlow<AutotestUiState> = _uiState

    fun startAutotest(context: Context, onSuccess: () -> Unit, onManualLoginRequired: () -> Unit) {
        // Returns only after a run that finished without an error (isLoading false, errorMessage
        // null), such as a success. A failed run keeps its error, so it can be started again.
        if (!_uiState.value.isLoading && _uiState.value.errorMessage == null) return

        viewModelScope.launch {
            _uiState.value = AutotestUiState(isLoading = true)

            // Treated as enabled unless the panel config says otherwise
            var chatbotEnabled = true
            try {
                val deviceId = DeviceIdentifier.getDeviceId(context)
                val accessCode = DeviceIdentifier.getOrCreateAccessCode(context)
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    statusMessage = "Gerando teste automático...",
                    accessCode = accessCode,
                    errorMessage = null
                )

                // An HTTP error from the config call is rethrown to the outer catch while
                // chatbotEnabled is still true, so it shows as an error. Any other failure keeps
                // the chatbot treated as enabled.
                chatbotEnabled = try {
                    panelService.getConfig().chatbotEnabled
                } catch (e: HttpException) {
                    throw e
                } catch (_: Exception) {
                    true
                }

                val response = panelService.requestAutotest(PanelAutotestRequest(deviceId, accessCode))
                // With the chatbot off, a response that is unsuccessful or has no server URL goes
                // straight to manual login instead of an error message.
                if (!chatbotEnabled && shouldUseManualLogin(response)) {
                    onManualLoginRequired()
                    return@launch
                }

                handleResponse(response, accessCode, onSuccess, onManualLoginRequired)

            } catch (e: HttpException) {
                e.printStackTrace()
                // chatbotEnabled can only be false here if the config call succeeded. So with the
                // chatbot off, a failed autotest request leads to manual login.
                if (!chatbotEnabled) {
                    onManualLoginRequired()
                    return@launch
                }
                val msg = when (e.code()) {
                    404 -> "Painel não encontrado no servidor (404). Reenvie os arquivos do panel."
                    500 -> "Erro interno no painel (500). Verifique PHP/logs do servidor."
                    else -> "Erro ${e.code()} ao conectar com o painel"
                }
                _uiState.value = AutotestUiState(isLoading = false, errorMessage = msg)
            } catch (e: Exception) {
                e.printStackTrace()
                if (!chatbotEnabled) {
                    onManualLoginRequired()
                    return@launch
                }
                _uiState.value = AutotestUiState(isLoading = false, errorMessage = e.message ?: "Erro ao gerar teste automático")
            }
        }
    }

    /**
     * Resets to the loading state first, so the guard in startAutotest lets the new run through.
     */
    fun retry(context: Context, onSuccess: () -> Unit, onManualLoginRequired: () -> Unit) {
        _uiState.value = AutotestUiState(isLoading = true)
        startAutotest(context, onSuccess, onManualLoginRequired)
    }

    private fun shouldUseManualLogin(response: PanelAuthResponse): Boolean {
        return !response.success || response.serverUrl.isNullOrBlank()
    }

    private fun handleResponse(
        response: PanelAuthResponse,
        accessCode: String,
        onSuccess: () -> Unit,
        onManualLoginRequired: () -> Unit
    ) {
        // The manual-login flag and a chatbot-unavailable message take priority even over a
        // successful response.
        if (response.manualLoginRequired || isChatbotUnavailableMessage(response.message)) {
            onManualLoginRequired()
        } else if (response.success && !response.serverUrl.isNullOrBlank()) {
            // Example: a blank authUsername with userInfo.username "abc" gives "abc". If both are
            // missing, the username is empty.
            val username = response.authUsername?.takeIf { it.isNotBlank() }
                ?: response.userInfo?.username
                ?: ""
            val password = response.authPassword ?: ""

            session.saveLogin(
                serverUrl = NetworkModule.normalizeBaseUrl(response.serverUrl),
                serverName = response.serverName ?: "",
                username = username,
                password = password,
                expDate = response.userInfo?.expDate,
                accessCode = response.accessCode ?: accessCode,
                planLabel = "Avaliação gratuita"
            )

            // copy keeps the access code set earlier in the run.
            _uiState.value = _uiState.value.copy(isLoading = false, statusMessage = "Teste ativo")
            onSuccess()
        } else {
            _uiState.value = AutotestUiState(
                isLoading = false,
                errorMessage = response.message ?: "Não foi possível gerar o teste",
                accessCode = accessCode
            )
        }
    }

    /**
     * A null message counts as empty and matches nothing. Matching is by substring after
     * lowercasing.
     */
    private fun isChatbotUnavailableMessage(message: String?): Boolean {
        val normalized = message.orEmpty().lowercase()
        return normalized.contains("chatbot não configurado")
            || normalized.contains("chatbot desativado")
            || normalized.contains("chatbot desativad")
    }
}
