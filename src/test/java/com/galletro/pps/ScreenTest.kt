/*
 * Runs the same Compose screen tests under Robolectric against MainActivity and MainMVIActivity.
 * Each subclass of ScreenTest says where its activity keeps the files, the PPS and the status.
 * Every test instance starts its own StandInService and points pps.url at it before the activity
 * rule exists. The tests then drive the screen by clicking nodes and answering the file pick
 * through shadowOf. Files are written into the cache folder, empty through add or with a short
 * RINEX header through rinex, and the server's replies, the screen and the files' state are
 * checked.
 */
package com.galletro.pps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.galletro.pps.mvi.CreateWebView
import com.galletro.pps.mvi.MainMVIActivity
import com.galletro.pps.mvi.MainMVIModel
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.StandInService

/**
 * FileProvider keeps each authority's roots in a static cache, which outlives the per-test data
 * folder that Robolectric gives each test: tests that hand files through it clear it first.
 */
fun clearFileProviderCache() = (FileProvider::class.java.getDeclaredField("sCache")
    .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Answers the ACTION_GET_CONTENT request that Add started; the permission requests come before it. */
fun answerFilePick(activity: Activity, uri: Uri?, resultCode: Int) {
    // nextStartedActivityForResult takes each started request off the queue and gives null when
    // none is left, so the sequence ends there and first throws if no GET_CONTENT request came.
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .first { it.intent.action == Intent.ACTION_GET_CONTENT }
    // A null uri gives a result with no data; resultCode lets a test cancel the pick.
    shadowOf(activity).receiveResult(request.intent, resultCode, Intent().setData(uri))
}

/** What MainActivity and MainMVIActivity both do, run through each of them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ScreenTest<A : ComponentActivity>(activityClass: Class<A>) {
    /**
     * Fields start in order, so this runs before rule builds the activity and its PPS, which reads
     * pps.url once; port 0 lets each test get a free port.
     */
    private val service = StandInService().also { System.setProperty("pps.url", it.url) }

    @get:Rule
    val rule = createAndroidComposeRule(activityClass)

    val activity: A get() = rule.activity
    abstract val files: List<DPOSFile>
    abstract val pps: PPS
    /**
     * The name of the activity's m_status, for instance PROCESSING or SHOW_RESULT.
     */
    abstract val status: String

    @After
    fun stop() = service.close()

    @Before
    fun forgetFileProviderRoots() = clearFileProviderCache()

    /**
     * Clicks Add and answers the request it starts; a RESULT_CANCELED pick must add nothing.
     */
    fun pick(uri: Uri?, resultCode: Int = Activity.RESULT_OK) {
        rule.onNodeWithText("Add").performClick()
        answerFilePick(activity, uri, resultCode)
        rule.waitForIdle()
    }

    /**
     * All the empty files are written first; each is then picked and awaited until its name is on
     * screen.
     */
    fun add(vararg names: String) = names.map { File(activity.cacheDir, it).apply { writeText("") } }.forEach {
        pick(Uri.fromFile(it))
        rule.waitUntil { rule.onAllNodesWithText(it.name).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Each header value is padded to 60 columns, so the label starts at column 61 where
     * StandInService looks; the antenna type takes columns 21-40 after the 20-wide number field.
     */
    fun rinex(name: String, antenna: String, x: Double, y: Double, z: Double, height: Double) =
        File(activity.cacheDir, name).apply {
            writeText(listOf("%-60sMARKER NAME".format(name), "%-20s%-40sANT # / TYPE".format("1", antenna),
                "%14.4f%14.4f%14.4f%18sAPPROX POSITION XYZ".format(x, y, z, ""),
                "%14.4f%14.4f%14.4f%18sANTENNA: DELTA H/E/N".format(height, 0.0, 0.0, ""),
                "%60sEND OF HEADER".format("")).joinToString("\n"))
        }

    // The logo is a disc and ic_back a left arrow: only the disc covers the point above the centre,
    // which then differs from the bar's colour in the corner.
    fun navigationIconIsLogo(): Boolean {
        val pixels = rule.onNodeWithContentDescription("Back", useUnmergedTree = true).captureToImage().toPixelMap()
        // Half the width and a fifth of the height from the top; pixel 1,1 gives the bar's colour.
        return pixels[pixels.width / 2, pixels.height / 5] != pixels[1, 1]
    }

    /**
     * The last permission request must ask for exactly these three, in this order.
     */
    @Test
    fun startShowsTheFileListAndAsksForPermissions() {
        rule.onNodeWithText("PP Service").assertExists()
        rule.onNodeWithText("Base and rover post-processing").assertExists()
        rule.onNodeWithText("Add").assertExists()
        rule.onNodeWithText("Start").assertExists()
        assertTrue(files.isEmpty())
        assertTrue(navigationIconIsLogo())
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    /**
     * A content uri from the FileProvider, a file uri whose file is never written, and a cancelled
     * pick: only the first two are added, and only the first, added while there was no base,
     * becomes the base.
     */
    @Test
    fun addNamesEachFileAndMakesTheFirstTheBase() {
        val base = File(activity.cacheDir, "base.21o").apply { writeText("") }
        pick(FileProvider.getUriForFile(activity, "com.galletro.pps.provider", base))
        pick(Uri.fromFile(File("/storage/obs/rover.21o")))
        pick(Uri.fromFile(base), Activity.RESULT_CANCELED)
        rule.waitUntil { files.size == 2 }
        rule.onNodeWithText("base.21o").assertExists()
        rule.onNodeWithText("rover.21o").assertExists()
        assertEquals(listOf(true, false), files.map { it.isBase.value })
    }

    @Test
    fun editACard() {
        add("a.21o")
        // The card's selectable nodes: the second clears isBase, the first sets it again.
        rule.onAllNodes(isSelectable())[1].performClick()
        assertFalse(files[0].isBase.value)
        rule.onAllNodes(isSelectable())[0].performClick().assertIsSelected()
        rule.onAllNodes(isSelectable())[1].assertIsNotSelected()
        assertTrue(files[0].isBase.value)

        val antenna = rule.onNode(hasSetTextAction() and hasText("Antenna type"))
        antenna.performTextInput("TRM59800.00")
        assertEquals("TRM59800.00", files[0].antennaID.value)
        antenna.performTextReplacement("")
        // The emptied field, still focused, shows from_file as its placeholder.
        rule.onNode(hasSetTextAction() and hasText("From file")).assertExists()
        assertEquals("", files[0].antennaID.value)

        // Clicking the field showing Auto opens the menu; choosing Slant sets the type and closes
        // it, so Vertical is no longer shown.
        rule.onNodeWithText("Auto").performClick()
        rule.onNodeWithText("Slant").performClick()
        assertEquals(HeightType.SLANT, files[0].heightType.value)
        rule.onNodeWithText("Vertical").assertDoesNotExist()
        // Clicking the field, now showing Slant, opens the menu again.
        rule.onNodeWithText("Slant").performClick()
        assertTrue(files[0].isHeightTypeExpanded.value)
        // A back press goes to the menu's popup window, which dismisses it.
        val popup = (rule.onNode(isPopup()).fetchSemanticsNode().root as ViewRootForTest).view.parent as View
        rule.runOnUiThread { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { popup.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        rule.waitForIdle()
        assertFalse(files[0].isHeightTypeExpanded.value)
        assertEquals(HeightType.SLANT, files[0].heightType.value)

        // The field starts at 0.000; 1. then 5 give 1.5, while a comma is not read as a decimal
        // point and leaves 0.0.
        rule.onNode(hasSetTextAction() and hasText("0.000")).performTextReplacement("1.")
        rule.onNode(hasSetTextAction() and hasText("1.")).performTextInput("5")
        assertEquals(1.5, files[0].height.value, 0.0)
        rule.onNode(hasSetTextAction() and hasText("1.5")).performTextReplacement("1,5")
        assertEquals(0.0, files[0].height.value, 0.0)
    }

    @Test
    fun removeTakesOnlyThatCard() {
        add("a.21o", "b.21o")
        rule.onAllNodesWithText("Remove")[0].performClick()
        rule.onNodeWithText("a.21o").assertDoesNotExist()
        rule.onNodeWithText("b.21o").assertExists()
        assertEquals(listOf("b.21o"), files.map { it.filename })
    }

    @Test
    fun startSendsTheFilesAndShowsTheResult() {
        // The rover lies 300, 400 and 0 m from the base, so the baseline is sqrt(300² + 400²) =
        // 500 m; heights 0.5 and 0.25 sit in the headers.
        val base = rinex("base.21o", "FILE_ANT_BASE", 4000000.0, 3000000.0, 4000000.0, 0.5)
        val rover = rinex("rover.21o", "FILE_ANT_ROVER", 4000300.0, 3000400.0, 4000000.0, 0.25)
        pick(Uri.fromFile(base))
        pick(Uri.fromFile(rover))
        rule.waitUntil { files.size == 2 }
        // Only the base gets a typed antenna and height; the rover's stay unset, so the result
        // shows FILE_ANT_ROVER and 0.250 from its header.
        rule.onAllNodes(hasSetTextAction() and hasText("Antenna type"))[0].performTextReplacement("TRM")
        rule.onAllNodes(hasSetTextAction() and hasText("0.000"))[0].performTextReplacement("1.234")

        rule.onNodeWithText("Start").performClick()
        // The status changes as soon as Start is clicked, before any reply.
        assertEquals("PROCESSING", status)
        // StandInService answers waiting, then processing at half progress, then done, one step
        // per one-second poll.
        rule.waitUntil(5000) { rule.onAllNodesWithText("processing").fetchSemanticsNodes().size == 2 }
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.5f, 0f..1f)))[1].assertExists()
        // The log line the service writes for the base, built from the typed values.
        rule.onNodeWithText("Base, antenna TRM, height 1.234 m", substring = true).assertExists()
        assertFalse(navigationIconIsLogo())

        // The third poll reports every file done, which ends the run.
        rule.waitUntil(10000) { status == "SHOW_RESULT" }
        rule.waitForIdle()
        assertEquals("done, baseline 500.000 m", files[1].processStatus.value)
        assertEquals(1f, files[1].processProgress.value)
        fun webView(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { webView(it) }
        assertEquals(pps.projectUrl, shadowOf(webView(activity.window.decorView)).lastLoadedUrl)
        // The result page is fetched from the server itself.
        val page = URL(pps.projectUrl).readText()
        assertTrue(page, page.contains("<td>base.21o</td><td>Base</td><td>TRM</td><td>1.234</td>"))
        assertTrue(page, page.contains("<td>rover.21o</td><td>Rover</td><td>FILE_ANT_ROVER</td><td>0.250</td><td>500.000</td>"))

        // Back from the result returns to the file list and its logo.
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals("SELECT_FILE", status)
        assertTrue(navigationIconIsLogo())
    }

    @Test
    fun backWhileProcessingCancelsTheRun() {
        add("a.21o", "b.21o")
        rule.onNodeWithText("Start").performClick()
        // waiting appears with the first poll, so the run is under way when Back is pressed.
        rule.waitUntil(5000) { rule.onAllNodesWithText("waiting").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Add").assertExists()
        // Three seconds covers the two further polls that would have finished the task; the
        // cancelled run must leave no result.
        Thread.sleep(3000)
        rule.waitForIdle()
        assertEquals("SELECT_FILE", status)
        assertEquals("", pps.projectUrl)
    }

    @Test
    fun aRefusedTaskShowsTheReasonAndNoResult() {
        add("a.21o")
        // Making the only file a rover leaves the task with no base, which the service refuses
        // with HTTP 400.
        rule.onAllNodes(isSelectable())[1].performClick()
        rule.onNodeWithText("Start").performClick()
        rule.waitUntil(5000) { pps.m_log.value.isNotEmpty() }
        rule.onNodeWithText("HTTP 400: a task needs exactly one Base file, it has 0").assertExists()
        // Waited out so a late callback would show; the refused run never reaches SHOW_RESULT.
        Thread.sleep(1500)
        rule.waitForIdle()
        assertEquals("PROCESSING", status)
    }

    @Test
    fun progressButtonDrawsItsBarOverAButtonThatTakesTheClick() {
        var clicked = false
        // The ProgressButton becomes the activity's whole content, 200 by 60 dp.
        rule.runOnUiThread { activity.setContent { progressButton(0.25f, { clicked = true }, Modifier.size(200.dp, 60.dp)) } }
        // The click lands on the node carrying the bar's 0.25 range and still reaches onClick.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.25f, 0f..1f))).performClick()
        assertTrue(clicked)
    }

    /**
     * Abstract because ProgressButton is a member of each activity.
     */
    @Composable
    abstract fun progressButton(progress: Float, onClick: () -> Unit, modifier: Modifier)
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ScreenTest<MainActivity>(MainActivity::class.java) {
    /**
     * MainActivity keeps the files and the PPS on its viewModel.
     */
    override val files get() = activity.viewModel.m_files
    override val pps get() = activity.viewModel.m_pps
    override val status get() = activity.m_status.value.name

    @Composable
    override fun progressButton(progress: Float, onClick: () -> Unit, modifier: Modifier) =
        activity.ProgressButton(progress, onClick, modifier)
}

@RunWith(RobolectricTestRunner::class)
class MainMVIActivityTest : ScreenTest<MainMVIActivity>(MainMVIActivity::class.java) {
    /**
     * Reads the Orbit container's current state on every access, from the ViewModel the activity
     * itself gets.
     */
    private val state get() = ViewModelProvider(activity)[MainMVIModel::class.java].container.stateFlow.value
    override val files get() = state.m_files
    override val pps get() = state.m_pps
    override val status get() = activity.m_status.value.name

    @Composable
    override fun progressButton(progress: Float, onClick: () -> Unit, modifier: Modifier) =
        activity.ProgressButton(progress, onClick, modifier)

    @Test
    fun theResultViewLoadsTheProjectUrlWhenItIsMade() {
        // CreateWebView is called with the URL, and its result with the activity; the WebView
        // returned has loaded that URL.
        assertEquals("https://x/result?guid=1", shadowOf(CreateWebView("https://x/result?guid=1")(activity)).lastLoadedUrl)
    }

    @Test
    fun addShowsAToastNamingTheFile() {
        add("a.21o")
        // The toast follows a side effect posted inside an Orbit intent, so it may come after the
        // add returns; the test waits for it.
        rule.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("a.21o added", ShadowToast.getTextOfLatestToast())
    }
}
