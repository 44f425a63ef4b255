/*
 * Builds a ProfileViewModel for a freshly saved login against the Xtream and panel servers from
 * StandIns, and checks the resulting ProfileUiState. profileOf saves the session first, so each
 * view model starts from that user, password and expiry, then waits on the main looper until
 * loading ends. The tests cover a live account, an expired one, a rejected login, a stopped Xtream
 * server, and the panel's support switch and outage.
 */
package com.belbenix.playchannels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.profile.ProfileUiState
import com.belbenix.playchannels.ui.profile.ProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** ProfileViewModel's status and fallback rules against the panel and Xtream stand-ins. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfileViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var standIns: StandIns
    /**
     * Lazy, so the session is first built inside profileOf, after start has run.
     */
    private val session by lazy { ServerSession(context) }
    private lateinit var xtreamUrl: String

    @Before
    fun start() {
        standIns = StandIns.start()
        xtreamUrl = standIns.xtream.baseUrl
        AppRule.pointPanelAt(context, standIns)
    }

    @After
    fun stop() = standIns.stop()

    private fun profileOf(user: String, pass: String, expDate: String? = "1900000000"): ProfileUiState {
        // Each call overwrites the stored login, so the view model built next sees only this one.
        session.saveLogin(xtreamUrl, "Servidor Demo", user, pass, expDate)
        val vm = ProfileViewModel(XtreamServiceHolder(context, session), NetworkModule.providePanelService(context), session)
        awaitMain { !vm.uiState.value.isLoading }
        return vm.uiState.value
    }

    @Test
    fun statusAndAccountComeFromTheXtreamLogin() {
        val demo = profileOf("demo", "demo123")
        val serverExp = standIns.xtream.catalog.account("demo")!!.expDate.toString()
        assertEquals("Ativo", demo.status)
        assertEquals(serverExp, demo.expDate)
        // The server's expiry also replaces the saved 1900000000 in the session.
        assertEquals(serverExp, session.expDate)
        // Connection counts are compared as strings.
        assertEquals("0" to "2", demo.activeConnections to demo.maxConnections)
        // No plan or code saved: the profile's own fallbacks.
        assertEquals("Avaliação gratuita" to "—", demo.planLabel to demo.accessCode)

        assertEquals("Expirado", profileOf("vencido", "vencido123").status)
    }

    @Test
    fun aFailedLoginKeepsTheSessionsExpiryAndUser() {
        val wrong = profileOf("demo", "errada", expDate = "1900000000")
        assertEquals("demo", wrong.username)
        assertEquals("1900000000", wrong.expDate)
        assertEquals("1900000000", session.expDate)
        // With a wrong password the saved user and expiry stay, and fields only the server could
        // give show a dash.
        assertEquals("—" to "—", wrong.status to wrong.maxConnections)

        // With Xtream stopped the request fails outright, and the saved user and expiry still
        // show.
        standIns.xtream.stop()
        val offline = profileOf("demo", "demo123", expDate = "1800000000")
        assertEquals("demo" to "1800000000", offline.username to offline.expDate)
    }

    @Test
    fun supportShowsOnlyWhenThePanelEnablesIt() {
        assertEquals("Suporte PlayVods", profileOf("demo", "demo123").support?.name)
        // Changes the panel's support block in place; the next profileOf reads the change.
        standIns.panel.catalog.file.support.addProperty("enabled", false)
        assertNull(profileOf("demo", "demo123").support)
        standIns.panel.catalog.file.support.addProperty("enabled", true)
        // A failing panel hides support, while the status still comes from Xtream.
        standIns.panel.outageStatus = 500
        val outage = profileOf("demo", "demo123")
        assertNull(outage.support)
        assertEquals("Ativo", outage.status)
    }
}
