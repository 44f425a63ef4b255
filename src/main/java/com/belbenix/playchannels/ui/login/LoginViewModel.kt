/*
 * Drives the login screen: on creation it fetches the panel's login configuration, then validates
 * and submits account or access-code logins and saves the resulting server credentials into the
 * session. All screen state lives in one StateFlow of LoginUiState that each step replaces with a
 * copy, so the loading flags and error message change together. loadPanelConfig falls back to
 * defaultLoginConfig when the config is missing or fails to load. login ignores calls while an
 * attempt is loading. On a successful response, handleAuthSuccess picks credentials through
 * resolveCredentials, writes them to ServerSession and only then runs the caller's onSuccess
 * callback.
 */
package com.belbenix.playchannels.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.PanelAuthRequest
import com.belbenix.playchannels.data.model.PanelAuthResponse
import com.belbenix.playchannels.data.model.PanelLoginConfig
import com.belbenix.playchannels.data.model.PanelLoginMethod
import com.belbenix.playchannels.data.model.PanelLoginMethods
import com.belbenix.playchannels.data.model.PanelLoginType
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.network.PanelAuthHelper
import com.belbenix.playchannels.data.session.ServerSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val panelService: PanelService,
    private val session: ServerSession
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState

    /**
     * Config loading starts as soon as the view model is built, matching the isConfigLoading =
     * true default in LoginUiState.
     */
    init {
        loadPanelConfig()
    }

    fun loadPanelConfig() {
        viewModelScope.launch {
            // Clears any earlier error so a retry does not keep showing the old message while
            // loading.
            _uiState.value = _uiState.value.copy(
                isConfigLoading = true,
                errorMessage = null
            )

            try {
                val response = panelService.getConfig()
                // A response without a login section is treated as a fallback to the built-in
                // config, not as an error.
                val config = response.login ?: defaultLoginConfig()

                _uiState.value = _uiState.value.copy(
                    isConfigLoading = false,
                    loginConfig = config
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the error is shown, but the screen still gets a usable default
                // config.
                _uiState.value = _uiState.value.copy(
                    isConfigLoading = false,
                    errorMessage = "Não foi possível carregar as configurações do painel",
                    loginConfig = defaultLoginConfig()
                )
            }
        }
    }

    fun login(
        type: PanelLoginType,
        username: String = "",
        password: String = "",
        accessCode: String = "",
        deviceId: String? = null,
        onSuccess: () -> Unit
    ) {
        // isLoading is only set once an auth request is launched, so this guard drops repeat calls
        // during a request. Validation failures below never set it.
        if (_uiState.value.isLoading) return

        // Builds the request for the chosen method. Blank input sets an error and returns before
        // anything is launched. For example, username "  " with password "x" trims to blank and
        // yields the fill-in message.
        val request = when (type) {
            PanelLoginType.CONTA -> {
                val normalizedUsername = username.trim()
                val normalizedPassword = password.trim()
                if (normalizedUsername.isBlank() || normalizedPassword.isBlank()) {
                    _uiState.value = _uiState.value.copy(errorMessage = "Preencha usuário e senha")
                    return
                }
                PanelAuthRequest(
                    loginType = type.apiValue,
                    username = normalizedUsername,
                    password = normalizedPassword
                )
            }

            PanelLoginType.CODIGO -> {
                // Only this branch passes deviceId and accessCode. The CONTA branch passes
                // username and password instead.
                val normalizedCode = accessCode.trim()
                if (normalizedCode.isBlank()) {
                    _uiState.value = _uiState.value.copy(errorMessage = "Informe o código de acesso")
                    return
                }
                PanelAuthRequest(
                    loginType = type.apiValue,
                    accessCode = normalizedCode,
                    deviceId = deviceId
                )
            }
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            // Any exception shows its message when present, otherwise a connectivity fallback
            // text, and clears isLoading.
            try {
                val response = PanelAuthHelper.authenticate(panelService, request)
                handleAuthSuccess(response = response, request = request, onSuccess = onSuccess)
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Erro ao conectar com o painel. Verifique sua internet."
                )
            }
        }
    }

    fun clearError() {
        if (_uiState.value.errorMessage != null) {
            _uiState.value = _uiState.value.copy(errorMessage = null)
        }
    }

    private fun handleAuthSuccess(
        response: PanelAuthResponse,
        request: PanelAuthRequest,
        onSuccess: () -> Unit
    ) {
        // A response is accepted only when it reports success and carries a non-blank serverUrl.
        // Otherwise the server's message or a generic text is shown and the session is left
        // untouched.
        if (!response.success || response.serverUrl.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = response.message ?: "Não foi possível autenticar"
            )
            return
        }

        val resolvedCredentials = resolveCredentials(request, response)
        // The label is chosen by comparing loginType, which comes from the type's apiValue,
        // case-insensitively against code and codigo.
        val planName = when (request.loginType.lowercase()) {
            "code", "codigo" -> "Plano recarregado"
            else -> "Plano ativo"
        }

        // When this request has no access code, the one already stored in the session is kept. For
        // example, an account login after a code login keeps the earlier code.
        session.saveLogin(
            serverUrl = NetworkModule.normalizeBaseUrl(response.serverUrl),
            serverName = response.serverName.orEmpty(),
            username = resolvedCredentials.first,
            password = resolvedCredentials.second,
            expDate = response.userInfo?.expDate,
            accessCode = request.accessCode?.takeIf { it.isNotBlank() } ?: session.accessCode,
            planLabel = planName
        )

        // State is reset before onSuccess runs, so the callback sees a non-loading state with no
        // error.
        _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = null)
        onSuccess()
    }

    /**
     * Prefers panel-issued credentials, taking the username from authUsername or else
     * userInfo.username. If that username or authPassword is blank, both values come from the
     * request instead. For example, authUsername "u1" with no authPassword falls back to the typed
     * username and password, which may be empty.
     */
    private fun resolveCredentials(
        request: PanelAuthRequest,
        response: PanelAuthResponse
    ): Pair<String, String> {
        val username = response.authUsername
            ?.takeIf { it.isNotBlank() }
            ?: response.userInfo?.username
            .orEmpty()

        val password = response.authPassword.orEmpty()

        return if (username.isNotBlank() && password.isNotBlank()) {
            username to password
        } else {
            request.username.orEmpty() to request.password.orEmpty()
        }
    }
}

/**
 * Built-in config used before the panel answers and whenever the fetch fails or has no login
 * section. Both methods are enabled, and the default tab is conta.
 */
fun defaultLoginConfig(): PanelLoginConfig {
    return PanelLoginConfig(
        title = "Entrar",
        subtitle = "Faça login com seu código de acesso",
        defaultTab = "conta",
        methods = PanelLoginMethods(
            conta = PanelLoginMethod(
                enabled = true,
                tab = "CONTA",
                sublabel = "Login Via Conta",
            ),
            codigo = PanelLoginMethod(
                enabled = true,
                tab = "CÓDIGO",
                sublabel = "Login Via Código",
                placeholder = "0000-0000-0000-0000",
            ),
        ),
    )
}
