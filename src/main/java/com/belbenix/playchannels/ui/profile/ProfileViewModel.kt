/*
 * Builds the profile screen state by merging an Xtream login response and a panel support config
 * with values stored in ServerSession, and publishes it through a StateFlow. refreshProfileData
 * does the fetch-and-build step and is shared by the initial load and refreshAll. refreshAll calls
 * invalidate on the service holder, refetches the profile, runs a reload passed in by the caller,
 * then refetches again, clearing the refreshing flag whether it succeeds or fails. A non-blank
 * expiry date from login is written back to the session, so later builds fall back to it.
 */
package com.belbenix.playchannels.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.PanelSupportConfig
import com.belbenix.playchannels.data.model.UserInfo
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.SubscriptionFormatter
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val serviceHolder: XtreamServiceHolder,
    private val panelService: PanelService,
    private val session: ServerSession
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState

    init {
        // Starts loading at construction, so the first state the UI collects is already marked as
        // loading.
        loadProfile()
    }

    fun loadProfile() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            refreshProfileData(initialLoad = true)
        }
    }

    fun refreshAll(reloadContent: suspend () -> Unit) {
        // Returns without doing anything while a refresh is already flagged as running.
        if (_uiState.value.isRefreshing) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isRefreshing = true,
                refreshMessage = "Recarregando conteúdos..."
            )
            try {
                serviceHolder.invalidate()
                // Profile data is fetched both before and after reloadContent; with initialLoad =
                // false the current isRefreshing flag and message are carried into each rebuilt
                // state.
                refreshProfileData(initialLoad = false)
                _uiState.value = _uiState.value.copy(
                    refreshMessage = "Atualizando catálogo do usuário ${session.username}..."
                )
                reloadContent()
                refreshProfileData(initialLoad = false)
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    refreshMessage = ""
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the profile is rebuilt once more before the refresh flags are reset.
                refreshProfileData(initialLoad = false)
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    refreshMessage = ""
                )
            }
        }
    }

    private suspend fun refreshProfileData(initialLoad: Boolean) {
        try {
            coroutineScope {
                // The support fetch runs alongside login. Both are wrapped in runCatching, so a
                // failure in either becomes null instead of cancelling the other.
                val supportDeferred = async {
                    runCatching { panelService.getConfig().support }.getOrNull()
                }
                val userInfo = runCatching {
                    serviceHolder.get().login(session.username, session.password).userInfo
                }.getOrNull()
                // The elvis operator replaces only null. A blank exp_date from login is passed on
                // as it is, while the session copy is overwritten only for non-blank values.
                val expDate = userInfo?.exp_date ?: session.expDate
                if (!userInfo?.exp_date.isNullOrBlank()) {
                    session.expDate = userInfo!!.exp_date
                }
                val support = supportDeferred.await()
                _uiState.value = buildState(
                    userInfo = userInfo,
                    expDate = expDate,
                    support = support,
                    isLoading = if (initialLoad) false else _uiState.value.isLoading,
                    isRefreshing = if (initialLoad) false else _uiState.value.isRefreshing,
                    refreshMessage = if (initialLoad) "" else _uiState.value.refreshMessage
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback fetches support alone and builds a state with no user info and the
            // default flags: not loading, not refreshing, empty message.
            val support = runCatching { panelService.getConfig().support }.getOrNull()
            _uiState.value = buildState(
                userInfo = null,
                expDate = session.expDate,
                support = support
            )
        }
    }

    private fun buildState(
        userInfo: UserInfo?,
        expDate: String?,
        support: PanelSupportConfig?,
        isLoading: Boolean = false,
        isRefreshing: Boolean = false,
        refreshMessage: String = ""
    ): ProfileUiState {
        return ProfileUiState(
            isLoading = isLoading,
            isRefreshing = isRefreshing,
            refreshMessage = refreshMessage,
            username = userInfo?.username.orEmpty().ifBlank { session.username },
            accessCode = session.accessCode.ifBlank { "—" },
            planLabel = session.planLabel.ifBlank { "Avaliação gratuita" },
            serverName = session.serverName.ifBlank { "Servidor" },
            serverUrl = session.serverBaseUrl,
            status = formatStatus(userInfo?.status),
            expDate = expDate,
            expirationDateLabel = SubscriptionFormatter.formattedExpirationDate(expDate),
            remainingDaysShortLabel = SubscriptionFormatter.shortRemainingDaysLabel(expDate),
            activeConnections = userInfo?.active_cons.orEmpty().ifBlank { "—" },
            maxConnections = userInfo?.max_connections.orEmpty().ifBlank { "—" },
            support = support?.takeIf { it.enabled && (it.name.isNotBlank() || it.whatsapp.isNotBlank()) }
        )
    }

    /**
     * Matching ignores case, so "ACTIVE" and "1" both give "Ativo". An unknown value such as
     * "suspended" becomes "Suspended", its original text with the first letter uppercased.
     */
    private fun formatStatus(status: String?): String = when (status?.lowercase()) {
        null -> "—"
        "active", "1" -> "Ativo"
        "expired", "0" -> "Expirado"
        "banned" -> "Banido"
        "" -> "—"
        else -> status!!.replaceFirstChar { it.uppercase() }
    }
}
