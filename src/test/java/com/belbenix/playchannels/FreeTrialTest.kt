/*
 * Starts the app with the panel answering every request with status 500, then checks the error
 * message and the retry button. After the outage is cleared, it follows the free-trial path to the
 * catalogue and compares the saved ServerSession with the account the panel created for that
 * username.
 */
package com.belbenix.playchannels

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.DeviceIdentifier
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class FreeTrialTest {
    @get:Rule
    val app = AppRule { standIns.panel.outageStatus = 500 }

    @Test
    fun aPanelErrorShowsWithRetryThenTheTrialIsSavedAndOpensTheCatalogue() {
        app.waitForText("Erro interno no painel (500)", substring = true)
        // null ends the outage, so the retry reaches the panel.
        app.standIns.panel.outageStatus = null
        app.compose.onNodeWithText("Tentar novamente").performClick()

        // The screen shows the same access code that DeviceIdentifier returns for this context.
        app.waitForText("Código: ${DeviceIdentifier.getOrCreateAccessCode(app.context)}")
        app.waitForText("Horizonte Perdido", timeoutMs = 30_000)
        val session = ServerSession(app.context)
        val trial = app.standIns.panel.catalog.account(session.username)!!
        assertEquals("Avaliação gratuita", session.planLabel)
        assertEquals(trial.password, session.password)
        assertEquals(trial.expDate.toString(), session.expDate)
        assertEquals(app.standIns.xtream.baseUrl.trimEnd('/'), session.serverBaseUrl)
    }
}
