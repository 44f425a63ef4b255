/*
 * Drives the home screen end to end under Robolectric on a 960×540 television configuration, after
 * AppRule logs in the demo account and then overwrites the saved expiry. Because that saved value
 * differs from the server's, the tests can tell the label shown at start from the one shown after
 * a sync. The first test checks the hero and the two rows, then opens a title, the player and a
 * provider category, returning each time through back. The second presses sync and checks the new
 * expiry is both shown and stored, then opens search and profile.
 */
package com.belbenix.playchannels

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.SubscriptionFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class HomeTest {
    // The saved expiry is ten days away; the server says thirty.
    private val savedExpiry = (System.currentTimeMillis() / 1000 + 10 * 86_400).toString()

    @get:Rule
    val app = AppRule {
        logInDemo()
        // Set after logInDemo, so the home starts from this ten-day value rather than the server's
        // thirty.
        ServerSession(it).expDate = savedExpiry
    }

    /** Scrolls the recommendations to the clickable element and clicks it. */
    private fun click(matcher: SemanticsMatcher) {
        app.waitFor(matcher)
        // onNode needs exactly one vertically scrollable node on screen; performScrollToNode then
        // brings the clickable match into view.
        app.compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(matcher and hasClickAction())
        // Several nodes can carry the same text or description, so the first clickable one is
        // taken.
        app.compose.onAllNodes(matcher and hasClickAction())[0].performClick()
    }

    private fun back() {
        app.compose.activity.onBackPressedDispatcher.onBackPressed()
        // 300 ms lets the navigation settle before the next lookup.
        app.advance(300)
    }

    @Test
    fun recommendationsShowTheCatalogueAndOpenTitlesPlayerAndProviders() {
        app.waitForText("demo", timeoutMs = 30_000)
        // Before any sync the label comes from the saved ten-day expiry.
        app.waitForText(SubscriptionFormatter.remainingDaysLabel(savedExpiry))
        // The featured hero's first title, enriched by get_vod_info, and the two rows.
        app.waitForText("★ 7,8 | 2023 | Aventura, Drama | 1h 52min", timeoutMs = 20_000)
        app.waitForText("Filmes recentes")
        app.waitForText("Séries recentes")

        click(hasText("O Último Sinal"))
        app.waitForText("radioamador", substring = true)
        app.waitForText("Reproducir")
        back()

        click(hasText("Assistir"))
        // The player is recognised by its control described as Voltar.
        app.waitForDescription("Voltar")
        back()

        // Prime Video opens its movie category (104 and 105) in the Filmes tab.
        click(hasContentDescription("Prime Video"))
        // Total: 2 matches the two titles of that category.
        app.waitForText("Total: 2")
        app.waitForText("Noite em Lisboa")
        app.waitForText("Código Vermelho")
    }

    @Test
    fun syncRefreshesTheExpiryAndSearchAndProfileOpen() {
        app.waitForText("Cidade Submersa", timeoutMs = 30_000)
        app.waitFor(hasContentDescription("Sincronizar")).performClick()
        val serverExpiry = app.standIns.panel.catalog.account("demo")!!.expDate.toString()
        app.waitForText(SubscriptionFormatter.remainingDaysLabel(serverExpiry))
        assertEquals(serverExpiry, ServerSession(app.context).expDate)
        app.waitForText("Cidade Submersa")

        app.waitFor(hasContentDescription("Buscar")).performClick()
        app.waitForText("TECLADO")
        back()
        app.waitFor(hasContentDescription("Perfil")).performClick()
        app.waitForText("Meu perfil")
        back()
        app.waitFor(hasText("Séries recentes"))
    }
}
