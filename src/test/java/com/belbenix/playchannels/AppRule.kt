package com.belbenix.playchannels

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.stubs.StandIns
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Starts the panel and Xtream stand-ins, points the app's panel setting at the panel, runs [setUp]
 * (e.g. a saved login) and then launches MainActivity, as the app starts on a device.
 */
class AppRule(private val setUp: AppRule.(Context) -> Unit = {}) : TestRule {
    lateinit var standIns: StandIns
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()

    private val servers = object : ExternalResource() {
        override fun before() {
            standIns = StandIns.start()
            pointPanelAt(context, standIns)
            setUp(context)
        }

        override fun after() = standIns.stop()
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(servers).around(compose).apply(base, description)

    /** Saves the demo account's login, as a finished login or free trial does. */
    fun logInDemo() {
        ServerSession(context).saveLogin(
            serverUrl = standIns.xtream.baseUrl,
            serverName = "Servidor Demo",
            username = "demo",
            password = "demo123",
            expDate = (System.currentTimeMillis() / 1000 + 30 * 86_400).toString(),
            planLabel = "Plano ativo",
        )
    }

    /** Presses and releases a key on the activity, as the TV remote does. */
    fun pressKey(code: Int) {
        val activity = compose.activity
        // Robolectric's window has no focused view: the Compose view takes focus, as on a TV, so
        // the key reaches Compose's own focus.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        composeView.requestFocusFromTouch()
        composeView.getChildAt(0).requestFocus()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /**
     * Clicks the clickable element that shows [text] once it is there, through its click action, as
     * the remote's OK does, so an element below the fold works too.
     */
    fun click(text: String) {
        waitForText(text, timeoutMs = 30_000)
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        advance(300)
    }

    /** Types [text] into the [index]th text field of the screen. */
    fun type(index: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        advance(200)
    }

    /** Lets real time, the main looper and the Compose clock run for [ms]. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 20L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS)
            compose.mainClock.advanceTimeBy(step)
            left -= step
        }
    }

    /** Advances time until a node matches, failing after [timeoutMs]. */
    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
        val end = System.currentTimeMillis() + timeoutMs
        while (compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for ${matcher.description}" }
            advance(40)
        }
        return compose.onAllNodes(matcher, useUnmergedTree = true)[0]
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        waitFor(hasText(text, substring = substring), timeoutMs)

    fun waitForDescription(description: String, timeoutMs: Long = 15_000) =
        waitFor(hasContentDescription(description), timeoutMs)

    companion object {
        fun pointPanelAt(context: Context, standIns: StandIns) {
            context.getSharedPreferences("playvods_settings", Context.MODE_PRIVATE)
                .edit().putString("panel_url", standIns.panel.baseUrl).commit()
        }
    }
}

/**
 * Runs the main looper, where view models resume after their network calls, until [done] holds;
 * fails after [timeoutMs].
 */
fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(20)
    }
}
