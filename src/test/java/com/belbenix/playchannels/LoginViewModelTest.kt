/*
 * Tests LoginViewModel without UI, against the panel server that StandIns starts. Each test builds
 * a Panel that delegates to the real PanelService, counts authenticate calls and may rewrite the
 * response. model waits on the main looper until the login config has loaded, and logIn waits
 * until onSuccess runs or loading ends. The shared ServerSession is read after each login to see
 * which credentials, plan label, access code and server URL were saved.
 */
package com.belbenix.playchannels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.PanelAuthRequest
import com.belbenix.playchannels.data.model.PanelAuthResponse
import com.belbenix.playchannels.data.model.PanelLoginType
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.login.LoginViewModel
import com.belbenix.playchannels.ui.login.defaultLoginConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoginViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val session = ServerSession(context)
    private lateinit var standIns: StandIns

    /**
     * The real panel service, counting logins and letting a test change the panel's answer (Gson
     * leaves the absent `servers` null, so a copy sets it).
     */
    private class Panel(
        private val real: PanelService,
        private val answer: (PanelAuthResponse) -> PanelAuthResponse = { it },
    ) : PanelService by real {
        // Counted before the request, so a call that throws still counts.
        var logins = 0
        override suspend fun authenticate(request: PanelAuthRequest): PanelAuthResponse {
            logins++
            return answer(real.authenticate(request))
        }
    }

    @Before
    fun start() {
        standIns = StandIns.start()
        // Runs before each test builds its services from the same context.
        AppRule.pointPanelAt(context, standIns)
    }

    @After
    fun stop() = standIns.stop()

    private fun panel(answer: (PanelAuthResponse) -> PanelAuthResponse = { it }) =
        Panel(NetworkModule.providePanelService(context), answer)

    /**
     * The constructor loads the panel's login config; waiting until isConfigLoading clears keeps
     * that load from racing the login.
     */
    private fun model(panel: PanelService) = LoginViewModel(panel, session).also { model ->
        awaitMain { !model.uiState.value.isConfigLoading }
    }

    /** Logs in and waits for the outcome; true when onSuccess ran. */
    private fun LoginViewModel.logIn(type: PanelLoginType, user: String = "", pass: String = "", code: String = ""): Boolean {
        var ok = false
        login(type, user, pass, code) { ok = true }
        // ok is set on success. Otherwise the wait ends when isLoading is false, which covers a
        // rejected login and one stopped before any request.
        awaitMain { ok || !uiState.value.isLoading }
        return ok
    }

    @Test
    fun blankFieldsGiveTheirMessageWithoutARequest() {
        val panel = panel()
        val model = model(panel)
        // A user made only of spaces counts as blank.
        assertFalse(model.logIn(PanelLoginType.CONTA, user = "  ", pass = "demo123"))
        assertEquals("Preencha usuário e senha", model.uiState.value.errorMessage)
        assertFalse(model.logIn(PanelLoginType.CODIGO, code = "   "))
        assertEquals("Informe o código de acesso", model.uiState.value.errorMessage)
        // Neither blank case reached authenticate.
        assertEquals(0, panel.logins)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun theSessionTakesThePanelsCredentialsElseTheTypedOnesAndThePlanOfTheLoginType() {
        // A code login: the typed fields are empty, the panel's credentials are saved.
        assertEquals(true, model(panel()).logIn(PanelLoginType.CODIGO, code = " DEMO-CODE-0000-0001 "))
        assertEquals(listOf("demo", "demo123", "Plano recarregado", "DEMO-CODE-0000-0001"),
            listOf(session.username, session.password, session.planLabel, session.accessCode))

        // The panel's credentials win over the typed ones when it sends both.
        val renamed = panel { it.copy(authUsername = "demo-painel", authPassword = "senha-painel", servers = emptyList()) }
        assertEquals(true, model(renamed).logIn(PanelLoginType.CONTA, user = " demo ", pass = "demo123 "))
        // The plan label follows the login type: CONTA gives Plano ativo, while the earlier CODIGO
        // login gave Plano recarregado.
        assertEquals(listOf("demo-painel", "senha-painel", "Plano ativo"), listOf(session.username, session.password, session.planLabel))

        // Without the panel's password the typed ones, trimmed, are saved; the stored code stays.
        val noPassword = panel { it.copy(authUsername = "demo-painel", authPassword = null, servers = emptyList()) }
        assertEquals(true, model(noPassword).logIn(PanelLoginType.CONTA, user = " demo ", pass = "demo123 "))
        // accessCode still holds the code from the first login, since a CONTA login leaves it as
        // it was.
        assertEquals(listOf("demo", "demo123", "DEMO-CODE-0000-0001"), listOf(session.username, session.password, session.accessCode))
        // The saved server URL has no trailing slash.
        assertEquals(standIns.xtream.baseUrl.trimEnd('/'), session.serverBaseUrl)
    }

    @Test
    fun aFailedConfigKeepsTheDefaultFormWithItsMessage() {
        // With the panel answering 500, the config request made while the model is built fails.
        standIns.panel.outageStatus = 500
        val state = model(panel()).uiState.value
        assertEquals(defaultLoginConfig(), state.loginConfig)
        assertEquals("Não foi possível carregar as configurações do painel", state.errorMessage)
    }
}
