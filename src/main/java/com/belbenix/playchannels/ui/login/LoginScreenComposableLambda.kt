package com.belbenix.playchannels.ui.login

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.belbenix.playchannels.data.model.PanelLoginConfig
import com.belbenix.playchannels.data.model.PanelLoginType

/**
 * Recomposition callback that re-invokes the login screen content with the arguments it captured.
 */
class LoginScreenComposableLambda(
    val modifier: Modifier,
    val config: PanelLoginConfig,
    val state: LoginUiState,
    val loginTypes: List<PanelLoginType>,
    val type: PanelLoginType,
    val username: String,
    val password: String,
    val accessCode: String,
    val onUsernameChange: (String) -> Unit,
    val onPasswordChange: (String) -> Unit,
    val onAccessCodeChange: (String) -> Unit,
    val onTypeChange: (PanelLoginType) -> Unit,
    val onLogin: () -> Unit,
    val changed0: Int,
    val changed1: Int,
    val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Every captured argument is passed back unchanged, with the composer and p2 last, so each
     * recomposition redraws the login screen from the same inputs. changed0, changed1 and changed2
     * are forwarded exactly as captured and are never recomputed here.
     */
    override fun invoke(p1: Composer, p2: Int) {
        LoginScreenContent(
            modifier,
            config,
            state,
            loginTypes,
            type,
            username,
            password,
            accessCode,
            onUsernameChange,
            onPasswordChange,
            onAccessCodeChange,
            onTypeChange,
            onLogin,
            changed0,
            changed1,
            changed2,
            p1,
            p2
        )
    }
}
