/*
 * Opens the profile from the home and runs the Meus relatos screen three times. The first run has
 * no reports, the second follows two reports added for teste1001 to the panel catalog, and the
 * third has the panel failing with HTTP 500. Between runs the remote's back key closes the list,
 * so the next click reopens it and shows the panel's current answer.
 */
package com.belbenix.playchannels

import android.view.KeyEvent
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.stubs.Report
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Job 15: my reports, for a new device's free-trial account (teste1001), which has sent none yet. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MyReportsJobTest {
    @get:Rule
    val app = AppRule()

    private fun openProfile() {
        app.waitForDescription("Perfil", timeoutMs = 30_000).performClick()
        app.waitForText("Meu perfil")
    }

    @Test
    fun myReportsListsTheUsersReportsOrSaysThereAreNone() {
        openProfile()
        app.click("Meus relatos")
        app.waitForText("Você ainda não enviou nenhum relato.")
        app.pressKey(KeyEvent.KEYCODE_BACK)

        val catalog = app.standIns.panel.catalog
        // The first report gives no status and is listed as Em análise; the second carries
        // completed with its label Concluído.
        catalog.add(Report("teste1001", "movie", 105, "Código Vermelho", "Tela preta"))
        catalog.add(Report("teste1001", "series", 201, "Cidade Submersa", "Sem áudio", "completed", "Concluído"))
        app.click("Meus relatos")
        for (text in listOf("Tela preta", "Em análise", "Movie: Código Vermelho", "Sem áudio", "Concluído")) {
            app.waitForText(text)
        }
        app.pressKey(KeyEvent.KEYCODE_BACK)

        app.standIns.panel.outageStatus = 500
        app.click("Meus relatos")
        // The error text includes the HTTP status code.
        app.waitForText("HTTP 500", substring = true)
    }
}
