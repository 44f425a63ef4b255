package com.belbenix.playchannels

import android.view.KeyEvent
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.SubscriptionFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 13 and 14: the profile and the recharge screen, opened from the catalogue. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class AccountJobsTest {
    @get:Rule
    val app = AppRule { logInDemo() }

    private fun openProfile() {
        app.waitForDescription("Perfil", timeoutMs = 30_000).performClick()
        app.waitForText("Meu perfil")
    }

    @Test
    fun profileShowsTheAccountAndLeadsToSyncReportsRenewAndLogout() {
        openProfile()
        val exp = app.standIns.xtream.catalog.account("demo")!!.expDate.toString()
        for (text in listOf(
            "demo", "Plano ativo", "Status: Ativo", "Código de acesso: —", "Servidor Demo", app.standIns.xtream.baseUrl,
            SubscriptionFormatter.formattedExpirationDate(exp), SubscriptionFormatter.shortRemainingDaysLabel(exp),
            "Conexões: 0 de 2", "Suporte PlayVods", "WhatsApp: +55 11 90000-0000",
        )) app.waitForText(text, timeoutMs = 20_000)

        app.click("Sincronizar catálogo")
        app.waitForText("Atualizando catálogo do usuário demo...", timeoutMs = 20_000)
        app.waitForText("Sincronizar catálogo", timeoutMs = 30_000)

        app.click("Meus relatos")
        app.waitForText("Áudio fora de sincronia")
        // Back returns from the reports list to the profile before the next action.
        app.pressKey(KeyEvent.KEYCODE_BACK)
        app.click("Renovar assinatura")
        app.waitForText("Plano atual")
        app.pressKey(KeyEvent.KEYCODE_BACK)

        app.click("Sair")
        // The free trial takes over with this device's own account, and Back leaves the app.
        app.waitForText("teste1001", timeoutMs = 30_000)
        // Checks the saved session as well as the screen, so the trial login is known to be
        // stored.
        assertEquals("teste1001", ServerSession(app.context).username)
        app.pressKey(KeyEvent.KEYCODE_BACK)
        // A second Back from the trial's screen finishes the activity.
        assertTrue(app.compose.activity.isFinishing)
    }

    @Test
    fun rechargeRefusesAnUnpaidCodeAndRenewsOnceItIsPaid() {
        openProfile()
        app.click("Renovar assinatura")
        app.waitForText("Plano ativo")
        app.waitForText(SubscriptionFormatter.formattedExpirationDate(ServerSession(app.context).expDate))

        app.click("CONTA")
        app.type(0, "vencido")
        app.type(1, "vencido123")
        app.click("Entrar")
        app.waitForText("Sua conta expirou. Renove seu acesso.")

        app.click("CÓDIGO")
        app.type(0, "RECARGA-0002")
        app.click("Recarregar")
        app.waitForText("Código de recarga aguardando pagamento")
        app.standIns.panel.markRechargePaid("RECARGA-0002")
        app.click("Recarregar")

        app.waitForText("Meu perfil")
        // Read only after the recharge succeeded, so the expected remaining-days label uses
        // whatever expiry the recharge left.
        val exp = app.standIns.xtream.catalog.account("demo")!!.expDate.toString()
        app.waitForText("Plano recarregado")
        app.waitForText("Código de acesso: RECARGA-0002")
        app.waitForText(SubscriptionFormatter.shortRemainingDaysLabel(exp))
    }
}
