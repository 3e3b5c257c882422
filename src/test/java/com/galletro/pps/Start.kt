/*
 * Runs one activity under Robolectric as a JUnit test and prints what its screen shows, taking the
 * activity's class from the activity property, relative to the app's package. A StandInService on
 * loopback serves the PPS calls for the whole run and is closed when start returns. For
 * WebActivity it prints the title, first URL, JavaScript setting and visible menu. For the others,
 * when files lists paths, it picks them through Add, presses Start and prints the screen, the
 * status, the log and the result page.
 */
package com.galletro.pps

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import com.galletro.pps.mvi.MainMVIActivity
import com.galletro.pps.mvi.MainMVIModel
import java.io.File
import java.net.URL
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import stubs.StandInService

/**
 * Starts one activity in Robolectric, its host here, against the stand-in service and prints what
 * its screen shows (see README). -Dactivity=MainActivity, mvi.MainMVIActivity or WebActivity; for
 * the first two, -Dfiles=a,b picks those files through Add, presses Start and prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val service = StandInService().also { System.setProperty("pps.url", it.url) }

    @Suppress("UNCHECKED_CAST")
    @get:Rule
    val rule = createAndroidComposeRule(Class.forName(
        "com.galletro.pps." + System.getProperty("activity", "MainActivity")) as Class<ComponentActivity>)

    /**
     * Keeps only the dump lines that carry text or a content description, stripping the tree's
     * indents and bars.
     */
    private fun show() = println(rule.onRoot(useUnmergedTree = true).printToString().lines()
        .filter { "Text = " in it || "ContentDescription = " in it }.joinToString("\n") { it.trim(' ', '|') } + "\n")

    @Test
    fun start() = service.use {
        val activity = rule.activity
        if (activity is WebActivity) {
            // The WebView is the content view's first child.
            val web = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            println("title: ${activity.title}\npage: ${shadowOf(web).lastLoadedUrl}, JavaScript ${web.settings.javaScriptEnabled}")
            // Robolectric's WebView loads nothing: play the page's part, the url a real one reports.
            web.loadUrl("https://pps.service.example/")
            val menu = RoboMenu(activity)
            // Create, then prepare, as Android does before showing the menu.
            activity.onCreateOptionsMenu(menu)
            activity.onPrepareOptionsMenu(menu)
            println("menu: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title!! })
            return@use
        }
        show()
        val files = System.getProperty("files") ?: return@use
        for (file in files.split(",")) {
            rule.onNodeWithText("Add").performClick()
            // Relative names are made absolute against the working folder.
            answerFilePick(activity, Uri.fromFile(File(file).absoluteFile), Activity.RESULT_OK)
        }
        rule.waitForIdle()
        show()
        // The two activities keep their PPS and status in different places.
        val pps = if (activity is MainActivity) activity.viewModel.m_pps
            else ViewModelProvider(activity)[MainMVIModel::class.java].container.stateFlow.value.m_pps
        val status = { (activity as? MainActivity)?.m_status?.value?.name ?: (activity as MainMVIActivity).m_status.value.name }
        rule.onNodeWithText("Start").performClick()
        // A timeout is caught, so the screen is printed either way.
        runCatching { rule.waitUntil(10_000) { rule.onAllNodesWithText("processing").fetchSemanticsNodes().isNotEmpty() } }
        show()
        runCatching { rule.waitUntil(15_000) { status() == "SHOW_RESULT" } }
        show()
        println("status: ${status()}\nlog: ${pps.m_log.value}")
        // Only a finished run has a result page to fetch.
        if (status() == "SHOW_RESULT") println("result ${pps.projectUrl}:\n" + URL(pps.projectUrl).readText())
    }
}
