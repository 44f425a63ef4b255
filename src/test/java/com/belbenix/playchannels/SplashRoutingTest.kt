package com.belbenix.playchannels

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SplashRoutingTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun newUserGoesThroughTheFreeTrialToTheCatalogue() {
        app.waitForText("Código: ", substring = true)
        app.waitForText("Horizonte Perdido", timeoutMs = 30_000)
    }
}
