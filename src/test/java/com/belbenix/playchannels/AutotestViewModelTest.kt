package com.belbenix.playchannels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.DeviceIdentifier
import com.belbenix.playchannels.stubs.PanelStandIn.AutotestMode
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.autotest.AutotestViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class AutotestViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val session = ServerSession(context)
    private lateinit var standIns: StandIns

    @Before
    fun start() {
        standIns = StandIns.start()
        AppRule.pointPanelAt(context, standIns)
    }

    @After
    fun stop() = standIns.stop()

    /** Runs one autotest; returns "main", "login" or null (still on the screen, e.g. an error). */
    private fun run(model: AutotestViewModel = model(), retry: Boolean = false): String? {
        var outcome: String? = null
        if (retry) {
            model.retry(context, { outcome = "main" }, { outcome = "login" })
        } else {
            model.startAutotest(context, { outcome = "main" }, { outcome = "login" })
        }
        // Stops as soon as an error appears; awaitMain fails the test after its 15 s default if
        // neither a callback nor an error shows up.
        awaitMain { outcome != null || model.uiState.value.errorMessage != null }
        return outcome
    }

    /**
     * Builds a new panel service on each call, after any change to the panel_url setting.
     */
    private fun model() = AutotestViewModel(NetworkModule.providePanelService(context), session)

    @Test
    fun aTrialIsSavedWithTheDeviceCodeAndThePanelsExpiry() {
        val model = model()
        assertEquals("main", run(model))
        val trial = standIns.panel.catalog.account(session.username)!!
        assertEquals(trial.password, session.password)
        assertEquals(trial.expDate.toString(), session.expDate)
        assertEquals("Avaliação gratuita", session.planLabel)
        assertEquals(DeviceIdentifier.getOrCreateAccessCode(context), session.accessCode)
        assertEquals(session.accessCode, model.uiState.value.accessCode)
        // The session keeps the Xtream base URL without its trailing slash.
        assertEquals(standIns.xtream.baseUrl.trimEnd('/'), session.serverBaseUrl)
    }

    @Test
    fun thePanelCanAskForManualLogin() {
        val panel = standIns.panel
        // The manual-login flag; the chatbot message; the chatbot off and no server.
        for ((mode, chatbot) in listOf(AutotestMode.MANUAL_LOGIN to true, AutotestMode.CHATBOT_OFF to true, AutotestMode.CHATBOT_OFF to false)) {
            panel.autotestMode = mode
            panel.chatbotEnabled = chatbot
            assertEquals("$mode chatbot=$chatbot", "login", run())
        }
        // None of the three runs may leave a login saved.
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun httpErrorsShowTheirMessageAndRetryRecovers() {
        standIns.panel.outageStatus = 500
        val model = model()
        // null here means neither callback ran and the model stopped on the error.
        assertEquals(null, run(model))
        assertTrue(model.uiState.value.errorMessage!!.startsWith("Erro interno no painel (500)"))
        assertFalse(model.uiState.value.isLoading)

        standIns.panel.outageStatus = null
        // The same model recovers through retry once the outage is cleared, and its error message
        // is reset.
        assertEquals("main", run(model, retry = true))
        assertEquals(null, model.uiState.value.errorMessage)

        // A panel setting with a wrong path answers 404.
        context.getSharedPreferences("playvods_settings", Context.MODE_PRIVATE)
            .edit().putString("panel_url", standIns.panel.baseUrl + "errado/").commit()
        // Built after panel_url was changed, so it uses the wrong path.
        val lost = model()
        assertEquals(null, run(lost))
        assertTrue(lost.uiState.value.errorMessage!!.startsWith("Painel não encontrado no servidor (404)"))
    }
}
