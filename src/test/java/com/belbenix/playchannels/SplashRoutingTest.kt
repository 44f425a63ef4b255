/*
 * Compose UI tests of the splash routing, driven through AppRule. A new user passes through the
 * free-trial screen, which shows the access code, before reaching the catalogue. A user logged in
 * before launch must reach the catalogue without that code ever appearing.
 */
package com.belbenix.playchannels

import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SplashRoutingTest {
    /**
     * Order 0 makes TestName the outer rule, so the method name is already set when AppRule's
     * setup lambda reads it.
     */
    @get:Rule(order = 0)
    val name = TestName()

    @get:Rule(order = 1)
    val app = AppRule { if (name.methodName.startsWith("loggedIn")) logInDemo() }

    @Test
    fun newUserGoesThroughTheFreeTrialToTheCatalogue() {
        app.waitForText("Código: ", substring = true)
        app.waitForText("Horizonte Perdido", timeoutMs = 30_000)
    }

    @Test
    fun loggedInUserGoesStraightToTheCatalogue() {
        app.waitForText("CARREGANDO")
        // From the splash to the catalogue the free trial's code never shows.
        val end = System.currentTimeMillis() + 30_000
        // Polls with app.advance(40) between passes and asserts on every pass that the code text
        // is absent, until the catalogue title appears or 30 seconds of real time pass.
        while (app.compose.onAllNodes(hasText("Horizonte Perdido"), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            assertTrue(app.compose.onAllNodes(hasText("Código: ", substring = true)).fetchSemanticsNodes().isEmpty())
            check(System.currentTimeMillis() < end) { "Timed out waiting for home" }
            app.advance(40)
        }
    }
}
