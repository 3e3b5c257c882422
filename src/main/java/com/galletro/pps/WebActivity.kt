/*
 * Hosts a single web page in a WebView and adds native action-bar buttons that drive that page's
 * file upload form. Menu taps inject JavaScript that clicks page elements; the click opens the
 * page's file chooser, which this activity answers either with the system picker or with bundled
 * sample files. The chooseSample flag, set by the sample button and cleared by the chooser
 * callback, decides which of those two answers is given. Each history change in the page
 * re-evaluates which menu items are shown.
 */
package com.galletro.pps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WebActivity: AppCompatActivity() {
    private var webView: WebView? = null
    private var webSettings: WebSettings? = null
    /**
     * Chooser callback held between launching the system picker and onActivityResult; it is
     * non-null only while a pick is pending.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * These values serve both as menu item ids and, for REQUEST_SELECT_FILE, as the activity
     * request code, so they must stay distinct.
     */
    val ADD_FILE = 1
    val PROCESS_FILE = 2
    val SAMPLE_FILE = 3
    val MENU_HOME = 4
    val REQUEST_SELECT_FILE = 5
    /**
     * One-shot flag: set by the sample menu item and consumed by the next onShowFileChooser call.
     */
    private var chooseSample = false

    // Hands the bundled sample files to the page under fixed cache names, always refreshing them
    private val sampleWebChromeClient = object: WebChromeClient() {
        override fun onShowFileChooser(webView: WebView?,
                                       filePathCallback: ValueCallback<Array<Uri>>?,
                                       fileChooserParams: FileChooserParams?): Boolean {
            val selectFile1 = File(cacheDir, "jfna1270.21o")
            val selectFile2 = File(cacheDir, "nwpl1270.21o")
            copyRawFileToUserFolder(this@WebActivity, R.raw.istra, selectFile1, true)
            copyRawFileToUserFolder(this@WebActivity, R.raw.mgu, selectFile2, true)

            val u1 = FileProvider.getUriForFile(this@WebActivity, "com.galletro.pps.provider", selectFile1)
            val u2 = FileProvider.getUriForFile(this@WebActivity, "com.galletro.pps.provider", selectFile2)
            if (filePathCallback != null)
                filePathCallback.onReceiveValue(arrayOf(u1,u2))
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.title = "PP Service"
        verifyStoragePermissions(this, 101)

        // The page is loaded only when no WebView exists yet; invalidateOptionsMenu makes the menu
        // re-check the URL.
        if (webView == null) {
            webView = WebView(this)
            webView!!.loadUrl("https://pps.service.example")
            invalidateOptionsMenu()
        }
        setContentView(webView)
        webSettings = webView?.settings

        webSettings?.javaScriptEnabled = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.allowFileAccess = true

        // Each navigation, including in-page history changes, re-runs onPrepareOptionsMenu so the
        // file buttons follow the current URL.
        webView?.webViewClient = object: WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                invalidateOptionsMenu()
            }
        }

        webView?.webChromeClient = object: WebChromeClient() {
            override fun onShowFileChooser(webView: WebView?,
                                           filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {

                // The flag is cleared before delivering so that a later click on the page's file
                // input opens the normal picker again.
                if (chooseSample) {
                    chooseSample = false
                    addSampleFiles(filePathCallback)
                    return true
                }

                val intent = fileChooserParams?.createIntent()
                if (intent != null) {
                    if (intent.resolveActivity(packageManager) != null) {
                        // Returning true commits this client to calling filePathCallback later,
                        // which onActivityResult does with the stored reference.
                        startActivityForResult(intent, REQUEST_SELECT_FILE)
                        mFilePathCallback = filePathCallback
                        return true
                    }
                }
                // Without an intent or an app to handle it, false tells the WebView this client
                // did not take the request.
                return false
            }
        }

        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
    /**
     * Copies use isOverwrite false, so cached copies left from an earlier run are reused rather
     * than rewritten.
     */
    private fun addSampleFiles(filePathCallback: ValueCallback<Array<Uri>>?) {
        val fileName1 = "istra.jps"
        val selectFile1 = File(cacheDir, fileName1)
        val fileName2 = "mgu.jps"
        val selectFile2 = File(cacheDir, fileName2)
        copyRawFileToUserFolder(this, R.raw.istra, selectFile1, false)
        copyRawFileToUserFolder(this, R.raw.mgu, selectFile2, false)

        // The authority string must match this app's FileProvider declaration, or getUriForFile
        // throws.
        val u1 = FileProvider.getUriForFile(this, "com.galletro.pps.provider", selectFile1)
        val u2 = FileProvider.getUriForFile(this, "com.galletro.pps.provider", selectFile2)
        if (filePathCallback != null)
            filePathCallback.onReceiveValue(arrayOf(u1,u2))
    }
    /**
     * Returns true when the file was written or already existed and overwriting was not requested.
     * It returns false on a null target, a failed delete or an IOException.
     */
    fun copyRawFileToUserFolder(context: Context, resource: Int, resultfile: File?, isOverwrite: Boolean): Boolean {
        var isDone = false
        if (resultfile == null) {
            Log.e("JAVAD", "copyRawFileToUserFolder: resultfile == null!")
            return false
        }

        if (resultfile.exists()) {
            if (!isOverwrite) return true
            if (!resultfile.delete()) return isDone
        }
        try {
            val `is` = context.resources.openRawResource(resource)
            val os = FileOutputStream(resultfile)
            val data = ByteArray(1024)
            try {

                var numBytesRead = `is`.read(data)
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is
                // written as 1024, 1024 and 452 bytes.
                while ( (numBytesRead) > 0) {
                    os.write(data, 0,numBytesRead)
                    numBytesRead = `is`.read(data)
                }
            } finally {
                `is`.close()
                os.close()
            }
            isDone = true
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return isDone
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val b =  super.onCreateOptionsMenu(menu)

        menu?.add(0, MENU_HOME, 0, R.string.home_web_button)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu?.add(0, ADD_FILE, 0, R.string.add_web_button)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu?.add(0, PROCESS_FILE, 0, R.string.process_web_button)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Sample sits last and only shows when the bar has room, unlike the three ALWAYS items
        // before it.
        menu?.add(0, SAMPLE_FILE, 0, R.string.sample_web_button)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        return b
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Exact string comparison, trailing slash included, so only the site's root page counts as
        // the top menu; a null URL compares as false.
        val topMenu = webView?.url.equals("https://pps.service.example/")
        menu?.findItem(ADD_FILE)?.setVisible(topMenu)
        menu?.findItem(PROCESS_FILE)?.setVisible(topMenu)
        menu?.findItem(SAMPLE_FILE)?.setVisible(topMenu)

        // Off the top page the three file actions hide and the Up arrow appears, which
        // onOptionsItemSelected treats like Home.
        supportActionBar?.setDisplayHomeAsUpEnabled(!topMenu)

        return super.onPrepareOptionsMenu(menu)
    }
    /**
     * The checks are independent ifs and every path still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == ADD_FILE) {
            // Clicking the page's file input makes the WebView call onShowFileChooser; if the
            // element id is missing the script does nothing.
            webView?.loadUrl("javascript:(function() { document.getElementById('file_to_upload').click();})()")
        }
        if (item.itemId == PROCESS_FILE) {
            webView?.loadUrl("javascript:(function() { document.getElementById('upload_file_button').click();})()")
        }
        if (item.itemId == android.R.id.home || item.itemId == MENU_HOME) {
            webView?.loadUrl("https://pps.service.example")
        }
        if (item.itemId == SAMPLE_FILE) {
            // Set before the script runs so that the chooser callback it triggers sees the flag.
            chooseSample = true
            webView?.loadUrl("javascript:(function() { document.getElementById('file_to_upload').click();})()")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_FILE) {
            if (mFilePathCallback == null) return;
            // parseResult turns the picker result into URIs, or null for a cancelled pick; the
            // callback is cleared afterwards so it is answered only once.
            mFilePathCallback!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            mFilePathCallback = null
        }
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it asks for all
     * three at once and returns false right away, without waiting for the user's answer.
     */
    fun verifyStoragePermissions(activity: Activity, requestCode: Int): Boolean {
        var b = false
        val permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permission3 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)

        if (permission1 == PackageManager.PERMISSION_GRANTED &&
            permission2 == PackageManager.PERMISSION_GRANTED &&
            permission3 == PackageManager.PERMISSION_GRANTED)
            b = true
        else
            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                ),
                requestCode);

        return b
    }
}
