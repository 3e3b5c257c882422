/*
 * Runs a Compose screen that collects files, lets the user set per-file options, starts processing
 * and then shows a result page. The Add button opens the system content picker; each picked URI
 * gets a display name and goes to MainMVIModel as an AddDPOSFileIntent. Every composable reads the
 * model's state through collectAsState, so any state change redraws the screen. The activity also
 * owns two Compose states, m_status and m_filesCount, which the composables both read and write.
 * m_status chooses the screen: the Start button sets PROCESSING and passes state.m_pps.send a
 * callback that sets SHOW_RESULT.
 */
package com.galletro.pps.mvi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import com.galletro.pps.DPOSFile
import com.galletro.pps.R
import com.galletro.pps.ui.theme.PostProcessingServiceTheme
import java.util.Locale
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

class MainMVIActivity : ComponentActivity() {
    /**
     * The screens in the order this activity sets them: only the Start button sets PROCESSING, and
     * only the send callback sets SHOW_RESULT.
     */
    enum class Status
    {
        SELECT_FILE, PROCESSING, SHOW_RESULT
    }

    private val viewModel: MainMVIModel by viewModels()

    /**
     * A copy of the model's file count, written by DialogContext before FileGrid reads it as the
     * grid's item count.
     */
    val m_filesCount = mutableStateOf(0)

    /**
     * Being Compose state, a new value here recomposes DialogContext and swaps the visible screen.
     */
    val m_status = mutableStateOf(Status.SELECT_FILE)
    /**
     * It is a property initializer, so the launcher is registered while the activity is being
     * built, before it starts, which the Activity Result API requires.
     */
    val getFileResult =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // result.data is the returned Intent and its data is the URI of the chosen content.
            result.data?.data?.let {
                val fileName = getFileName(it)

                viewModel.intent(MainIntent.AddDPOSFileIntent(DPOSFile(it, fileName)))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content root is DialogContent from this activity, not the Dialog function below.
        setContent { PostProcessingServiceTheme {           DialogContent(this@MainMVIActivity)()        } }
    }

    @Composable
    fun DefaultPreview() {
        // Wraps Dialog in the app theme and calls nothing else.
        PostProcessingServiceTheme {       Dialog()   }
    }


    @Composable
    fun Dialog() {
        val state = viewModel.collectAsState().value

        // Only Toast side effects exist, and handleSideEffect shows each one.
        viewModel.collectSideEffect { sideEffect -> handleSideEffect(sideEffect) }

        Scaffold(topBar = {TopAppBar(title = {        DialogTitle(this@MainMVIActivity)()    },
            navigationIcon = {DialogNavigationIcon(this@MainMVIActivity, state)()    })},
          content = { DialogContext() })
    }

    @Composable
    fun DialogContext() {
        val state = viewModel.collectAsState().value

        // Runs on every recomposition, so the grid count follows the model, for example 3 after a
        // third file is added.
        m_filesCount.value = state.m_files.size

        // Runs during composition; when any of the three permissions is missing it asks for all
        // three again, and its Boolean result is not used here.
        verifyStoragePermissions(this, 101)
        Column(modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            Text(getString(R.string.base_and_rover_postprocess), modifier = Modifier.fillMaxWidth(), fontSize = 25.dp.dpToSp())

            // Only one branch is drawn; each ends with a weighted spacer that takes the leftover
            // height.
            when (m_status.value) {
                Status.SELECT_FILE -> {
                    FileGrid()
                    Buttons()
                    Spacer(Modifier.weight(1f))
                }
                Status.PROCESSING -> {
                    Progresses()
                    Spacer(Modifier.weight(1f))
                }
                Status.SHOW_RESULT -> {
                    Result()
                    Spacer(Modifier.weight(1f))
                }


            }
        }
    }

    /**
     * toSp divides by the font scale, so the text stays the same physical size as the given dp:
     * with a font scale of 2, 25.dp gives 12.5.sp, which renders at 25 dp.
     */
    @Composable
    fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) {this@dpToSp.toSp()}



    @Composable
    fun FileGrid()
    {
        val state = viewModel.collectAsState().value

        // Fits as many columns as allow each at least 158 dp: a 360 dp wide screen gets 2 columns,
        // since 360 / 158 is about 2.3.
        LazyVerticalGrid(   columns = GridCells.Adaptive(158.dp)   ) {

            // The count comes from m_filesCount; FileGridItem gets the current state and the index
            // to draw.
            items( m_filesCount.value) {FileGridItem(this@MainMVIActivity, state)(this, it)}}
    }

    @Composable
    fun DPOSFileItem(file: DPOSFile)
    {
        val state = viewModel.collectAsState().value

            Column(modifier = Modifier
                .border(1.dp, Color.Black)
                .padding(2.dp),


                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                Text(file.filename, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
                Row(   horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                    // Base and rover both read isBase, one directly and one negated, so exactly
                    // one of the two buttons is checked.
                    RadioButton(selected = file.isBase.value, onClick = SetBaseFileAction(file) )
                    Text(text = getString(R.string.base_str), modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f))

                    RadioButton(selected = !file.isBase.value, onClick = ClearBaseFileAction(file) )
                    Text(text = getString(R.string.rover_str), modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f))
                }

                // When the antenna ID is empty, the from_file text is shown as the field's placeholder.
                OutlinedTextField(value = file.antennaID.value, onValueChange = SetAntennaIdAction(file), label = {Text(text = getString(R.string.antenna_type_str))}, placeholder = {Text(text = getString(R.string.from_file))})

                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = getString(R.string.height_type_str))

                    // The button only opens the menu; its label comes from HeightTypeLabel for
                    // this file.
                    Button(onClick = ExpandHeightTypeAction(file), modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, end = 4.dp)) {
                        HeightTypeLabel(file, this@MainMVIActivity)(this)
                    }

                    // The menu is open while isHeightTypeExpanded is true; closing it is left to
                    // CollapseHeightTypeAction.
                    DropdownMenu(expanded = file.isHeightTypeExpanded.value, onDismissRequest = CollapseHeightTypeAction(file), modifier = Modifier.fillMaxWidth()) {
                        Text(getString(R.string.height_type_auto), modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                            .clickable {
                                // Builds the action for this file and calls it at once, inside the
                                // click handler.
                                SelectAutoHeightTypeAction(file)()
                            }, fontSize = 18.dp.dpToSp())
                        Divider()
                        Text(getString(R.string.height_type_vertical), modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                            .clickable {
                                SelectVerticalHeightTypeAction(file)()
                            }, fontSize = 18.dp.dpToSp())
                        Divider()
                        Text(getString(R.string.height_type_slant), modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                            .clickable {
                                SelectSlantHeightTypeAction(file)()
                            }, fontSize = 18.dp.dpToSp())
                        Divider()
                    }
                }



                // Locale.US fixes '.' as the decimal separator whatever the device locale, with
                // three decimals: 1.5 becomes "1.500". Once edited, the field keeps the typed text.
                val heightStr = remember(file) { mutableStateOf(String.format(Locale.US, "%.3f", file.height.value)) }
                // The typed text is kept before it goes to SetHeightAction, so an unfinished entry
                // such as "1." stays visible whatever that action does with it.
                OutlinedTextField(value = heightStr.value, onValueChange = { heightStr.value = it; SetHeightAction(file)(it) }, label = { Text(text = getString(R.string.height_str)) })


                // RemoveFileAction gets the state, the file and the activity, so it can act beyond
                // this one item.
                Button(onClick = RemoveFileAction(state, file, this@MainMVIActivity), modifier = Modifier.padding(start = 3.dp, end = 3.dp)) {Text(text = getString(R.string.remove_button)) }
            }
    }


    @Composable
    fun Buttons() {
        val state = viewModel.collectAsState().value

        val context = LocalContext.current

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = {
                    val intent =
                        Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
                    getFileResult.launch(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .height(IntrinsicSize.Max)

                    .padding(start = 3.dp, end = 2.dp)
            ) { Text(getString(R.string.add_button)) }

            // The screen switches to PROCESSING before send is called, and the callback switches
            // it to SHOW_RESULT when send calls it.
            Button(
                onClick = {
                    m_status.value = Status.PROCESSING

                    state.m_pps.send(
                        context,
                        state.m_files
                    ) { m_status.value = Status.SHOW_RESULT }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .height(IntrinsicSize.Max)

                    .padding(start = 3.dp, end = 2.dp)
            ) { Text(getString(R.string.start_button)) }
        }
    }


    // Prefers the provider's display name, falls back to the last path segment
    fun getFileName(uri: Uri): String {
        var result: String? = null
        // The display-name lookup only runs for content URIs; file URIs and the like go straight
        // to the path fallback.
        if (uri.scheme == "content") {
            this.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Only the first row of the query is read.
                    result =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        // The path fallback also covers a content URI whose query returned no cursor or no rows.
        if (result == null) {
            result = uri.path
            // With the path "/storage/a/base.obs", cut is 10 and the result is "base.obs"; a path
            // with no slash is kept whole.
            val cut = result?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }
        // A URI with neither a display name nor a path gives an empty name, never null.
        return result ?: ""
    }

    @Composable
    fun Progresses() {
        val state = viewModel.collectAsState().value

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            var fileStatus = ""
            // Joins the names with commas: files "a.obs" and "b.obs" give "a.obs, b.obs".
            state.m_files.forEach { if (fileStatus.isNotEmpty()) fileStatus += ", "; fileStatus += it.filename }

            Text(fileStatus)
            state.m_files.forEach {
                Text(
                    text = it.filename,
                    modifier = Modifier.padding(top = 7.dp)
                )
                val modifier = Modifier
                    .fillMaxWidth()
                    .height(23.dp)
                    .clip(RoundedCornerShape(8.dp))

                // The bar turns green once progress reaches 1; below that it is blue.
                LinearProgressIndicator(
                    progress = it.processProgress.value,
                    modifier = modifier,
                    color = if (it.processProgress.value >= 1) Color.Green else Color.Blue
                )
                Text(it.processStatus.value)
            }

            // Shows the text of m_log under every file's progress.
            Text(state.m_pps.m_log.value)

            Spacer(Modifier.weight(1f))
        }
    }


    @Composable
    fun ProgressButton(
        progress: Float,
        onClick: () -> Unit,

        modifier: Modifier = Modifier
    ) {
        // The Box stacks its children, so the progress bar drawn second lies on top of the button.
        Box(modifier = modifier,
            contentAlignment = Alignment.TopStart) {

            Button(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxSize(),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(16.dp)
            ) {

                progressButtonLabel()
            }

            // Bar colours at 15% alpha over a transparent track keep the button visible through it
            // while it fills.
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .fillMaxSize(),
                color = if (progress >= 1) Color.Green.copy(alpha = 0.15f) else Color.Blue.copy(alpha = 0.15f),
                backgroundColor = Color.Transparent
            )
        }
    }


    // The empty label of ProgressButton: a member, so the button's content lambda is not a
    // capture-free singleton that would clash with ComposableSingletons.kt.
    @Composable
    fun progressButtonLabel() {
    }


    @Composable
    fun Result()
    {
        val state = viewModel.collectAsState().value

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            val projectUrl= state.m_pps.projectUrl
            // The factory builds the view once, and update runs again on each recomposition with
            // the current projectUrl.
            AndroidView(modifier = Modifier.fillMaxSize(),
                factory = CreateWebView(projectUrl),
                update = LoadUrlAction(projectUrl))
        }
    }


    /**
     * Returns true only when write, read and camera permissions are all granted.
     */
    fun verifyStoragePermissions(activity: Activity, requestCode: Int): Boolean {
        // Check if we have write permission
        val permission = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissionRead = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val permissionCamera = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        )


        // A single missing permission is enough to request all three together.
        if (permission != PackageManager.PERMISSION_GRANTED ||
            permissionRead != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            // List of app permissions we want
            val PERMISSIONS_STORAGE = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )

            // The user's answer comes back later through the activity's permission callback under
            // requestCode; this call does not wait for it.
            activity.requestPermissions(
                PERMISSIONS_STORAGE,
                requestCode
            )

            // False means a request is now pending, not that the user refused.
            return false
        }

        return true
    }


    /**
     * Reached from the collectSideEffect registered in Dialog.
     */
    private fun handleSideEffect(sideEffect: MainSideEffect) {
        when (sideEffect) {
            is MainSideEffect.Toast -> {
                // LENGTH_LONG keeps the model's message on screen for the longer standard time.
                Toast.makeText(this, sideEffect.text, Toast.LENGTH_LONG).show()
            }
        }
    }
}
