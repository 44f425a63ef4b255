package com.belbenix.playchannels.ui.login

import com.belbenix.playchannels.data.model.PanelLoginConfig
import com.belbenix.playchannels.data.model.PanelLoginMethod
import com.belbenix.playchannels.data.model.PanelLoginMethods

/**
 * Built-in login screen config with both methods enabled and conta preselected; the codigo
 * placeholder shows four groups of four characters.
 */
private fun defaultLoginConfig(): PanelLoginConfig {
    return PanelLoginConfig(
        title = "Entrar",
        subtitle = "Faça login com seu código de acesso",
        defaultMethod = "conta",
        methods = PanelLoginMethods(
            conta = PanelLoginMethod(
                enabled = true,
                label = "CONTA",
                buttonLabel = "Login Via Conta",
            ),
            codigo = PanelLoginMethod(
                enabled = true,
                label = "CÓDIGO",
                buttonLabel = "Login Via Código",
                placeholder = "0000-0000-0000-0000",
            ),
        ),
    )
}
