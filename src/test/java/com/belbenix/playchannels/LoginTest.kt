/*
 * Walks the manual login screen with the panel set to MANUAL_LOGIN. It checks the texts and tabs
 * taken from the panel's login config, the empty-field and wrong-password messages on the account
 * tab, and the empty-code message on the code tab. It then logs in with a code, which reaches the
 * catalogue and saves the username and plan the panel returns. Finally it checks that back from
 * the catalogue finishes the activity. submit matches Entrar together with a click action, so the
 * button is pressed rather than any plain text.
 */
package com.belbenix.playchannels

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.stubs.PanelStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoginTest {
    @get:Rule
    val app = AppRule { standIns.panel.autotestMode = PanelStandIn.AutotestMode.MANUAL_LOGIN }

    private fun submit() = app.compose.onNode(hasText("Entrar") and hasClickAction()).performClick()

    @Test
    fun manualLoginUsesThePanelSettingsChecksTheFieldsAndOpensTheCatalogue() {
        // The panel's login config: its subtitle, tabs and default tab (CONTA: user and password).
        app.waitForText("Use sua conta ou um código de acesso", timeoutMs = 20_000)
        app.waitForText("CÓDIGO")
        app.waitForText("Usuário e senha do seu plano")

        submit()
        app.waitForText("Preencha usuário e senha")
        // type takes the index of the text field: 0 is the user and 1 the password on this tab.
        app.type(0, "demo")
        app.type(1, "errada")
        submit()
        app.waitForText("Usuário ou senha inválidos")

        // The tab's label can match more than one node, so the first is clicked.
        app.compose.onAllNodesWithText("CÓDIGO")[0].performClick()
        app.waitForText("Código de acesso ou de recarga")
        // The pause lets the tab switch settle before submitting with the code field still empty.
        app.advance(500)
        submit()
        app.waitForText("Informe o código de acesso")
        app.type(0, "DEMO-CODE-0000-0001")
        submit()
        app.waitForText("Horizonte Perdido", timeoutMs = 30_000)
        val session = ServerSession(app.context)
        // The username was not typed; it comes from the panel's answer to the code.
        assertEquals("demo" to "Plano recarregado", session.username to session.planLabel)

        // Back from the catalogue leaves the app instead of returning to the login.
        app.compose.activity.onBackPressedDispatcher.onBackPressed()
        app.advance(200)
        // isFinishing shows the activity is closing rather than going to another screen.
        assertTrue(app.compose.activity.isFinishing)
    }
}
