/*
 * Checks WebActivity under Robolectric: its title, JavaScript setting, first URL and permission
 * request. It also checks the options menu that follows the loaded page and the javascript: URLs
 * that Add and Process load into the WebView. The page's side is played by calling the chrome
 * client's onShowFileChooser with a fixed FileChooserParams, whose chosen files land in received.
 * ShadowFileChooserParams supplies parseResult for the test that delivers a chooser result.
 * Sample's test checks the bundled files handed over through the FileProvider and
 * copyRawFileToUserFolder.
 */
package com.galletro.pps

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.Menu
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem

/** Reads a chooser's result as the device's WebView does; Robolectric has no WebView to ask. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? {
            val clip = data?.clipData
            return if (resultCode != Activity.RESULT_OK) null
                else if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * setup() takes the activity to a resumed, visible state; each test gets a fresh one.
     */
    private val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
    private val web = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    /**
     * One entry per callback call, so a second delivery of the same result would show as a second
     * entry.
     */
    private val received = mutableListOf<List<Uri>?>()
    /**
     * The same intent object is given to the package manager as resolvable and returned by
     * createIntent.
     */
    private val pick = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    private val clickFileInput = "javascript:(function() { document.getElementById('file_to_upload').click();})()"

    // The page's part: its file input asks the WebView's chrome client for files.
    private fun chooserRequest() = shadowOf(web).webChromeClient.onShowFileChooser(web, { received += it?.toList() },
        object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = pick
        })

    private fun visibleMenu(): List<String> {
        val menu: Menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
    }

    /**
     * True when the action bar shows the up arrow.
     */
    private fun upArrowShown() = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    private fun select(id: Int) = activity.onOptionsItemSelected(RoboMenuItem(id))

    private fun raw(id: Int) = activity.resources.openRawResource(id).use { it.readBytes() }

    @Test
    fun startShowsTheServiceHomePageAndItsMenu() {
        assertEquals("PP Service", activity.title)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals("https://pps.service.example", shadowOf(web).lastLoadedUrl)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        web.loadUrl("https://pps.service.example/")
        assertEquals(listOf("Home", "Add", "Process", "Sample"), visibleMenu())
        assertFalse(upArrowShown())
        web.loadUrl("https://pps.service.example/upload")
        assertEquals(listOf("Home"), visibleMenu())
        assertTrue(upArrowShown())
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun addClicksTheFileInputAndHandsTheChosenFilesToThePageOnce() {
        select(activity.ADD_FILE)
        assertEquals(clickFileInput, shadowOf(web).lastLoadedUrl)

        // Gives the chooser intent an app to resolve to; without one the request is turned down,
        // as the sample test shows.
        shadowOf(activity.packageManager).addResolveInfoForIntent(pick,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "files"; name = "Files" } })
        assertTrue(chooserRequest())
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_GET_CONTENT }
        val uris = listOf(Uri.parse("content://files/a.21o"), Uri.parse("content://files/b.21o"))
        // Both files come back as clip data, read by ShadowFileChooserParams.
        val result = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        // The same result twice: the page's callback must still be called just once.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals(listOf(uris), received)
    }

    @Test
    fun processClicksTheUploadButton() {
        select(activity.PROCESS_FILE)
        assertEquals("javascript:(function() { document.getElementById('upload_file_button').click();})()",
            shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun sampleHandsTheBundledFilesToTheNextChooserRequest() {
        // Sample hands its files through the FileProvider, so its cached roots are cleared first.
        clearFileProviderCache()
        select(activity.SAMPLE_FILE)
        assertEquals(clickFileInput, shadowOf(web).lastLoadedUrl)
        // Sample's chooser request is answered at once, in the same call, with cache copies of the
        // two raw files.
        assertTrue(chooserRequest())
        val uris = received.single()!!
        assertEquals(listOf("/cache/istra.jps", "/cache/mgu.jps"), uris.map { it.path })
        assertEquals(listOf("com.galletro.pps.provider"), uris.map { it.authority }.distinct())
        assertArrayEquals(raw(R.raw.istra), activity.contentResolver.openInputStream(uris[0])!!.readBytes())
        assertArrayEquals(raw(R.raw.mgu), activity.contentResolver.openInputStream(uris[1])!!.readBytes())
        // The next request is the page's own again: with no chooser app it is turned down.
        assertFalse(chooserRequest())

        // A file already in place is kept when the last argument is false and replaced by the
        // resource when it is true; both calls report true.
        val copy = File(activity.cacheDir, "istra.jps").apply { writeText("edited") }
        assertTrue(activity.copyRawFileToUserFolder(activity, R.raw.istra, copy, false))
        assertEquals("edited", copy.readText())
        assertTrue(activity.copyRawFileToUserFolder(activity, R.raw.istra, copy, true))
        assertArrayEquals(raw(R.raw.istra), copy.readBytes())
    }

    @Test
    fun homeAndTheUpArrowLoadTheHomePage() {
        // Both the Home item and the up arrow's id load the home page, from another page.
        for (id in listOf(activity.MENU_HOME, android.R.id.home)) {
            web.loadUrl("https://pps.service.example/upload")
            select(id)
            assertEquals("https://pps.service.example", shadowOf(web).lastLoadedUrl)
        }
    }
}
