/*
 * Collects a set of files from the user, marks one as base and the rest as rovers, edits each
 * file's antenna, height type and height, then sends the list for processing and shows progress
 * and finally a web page. The file list and the processing service live in MainViewModel. m_status
 * chooses which screen DialogContext draws, and m_filesCount mirrors the list size as Compose
 * state. Picked files enter through getFileResult, and the Start button moves m_status to
 * PROCESSING before calling m_pps.send with a ShowResultOnStatus callback built on this activity.
 */
package com.galletro.pps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import com.galletro.pps.ui.theme.PostProcessingServiceTheme
import java.util.Locale

/**
 * Hosts all screens as composable member functions, so they can read the activity's state fields
 * and viewModel directly.
 */
class MainActivity : ComponentActivity() {
    /**
     * Scoped to this activity by viewModels(), so m_files and m_pps outlive configuration changes
     * while the state fields below do not.
     */
    val viewModel: MainViewModel by viewModels()

    /**
     * Screen state read by DialogContext, where each value selects one screen.
     */
    enum class Status {
        SELECT_FILE,
        PROCESSING,
        SHOW_RESULT
    }

    /**
     * The grid takes its item count from this value, so code that adds to or removes from m_files
     * sets it right after.
     */
    val m_filesCount = mutableStateOf(0)
    val m_status = mutableStateOf(Status.SELECT_FILE)

    /**
     * Registered as a field initializer, which keeps the registration before the activity starts,
     * as registerForActivityResult requires. A cancelled pick or a result with no Uri adds
     * nothing.
     */
    val getFileResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data ?: return@registerForActivityResult
            val dposFile = DPOSFile(file = uri, filename = getFileName(uri))
            // The first file becomes the base when hasBase() reports none, and later files start
            // as rovers; for example, on an empty list the first pick gets isBase true.
            dposFile.isBase.value = !viewModel.hasBase()
            viewModel.m_files.add(dposFile)
            m_filesCount.value = viewModel.m_files.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PostProcessingServiceTheme {
                DialogContent(this)()
            }
        }
    }

    @Preview
    @Composable
    fun DefaultPreview() {
        PostProcessingServiceTheme {
            Dialog()
        }
    }

    @Composable
    fun Dialog() {
        Scaffold(
                topBar = {
                    TopAppBar(
                            title = { AppNameTitle(this)() },
                            navigationIcon = { DialogBackButton(this)() }
                    )
                }
        ) {
            DialogContext()
        }
    }

    @Composable
    fun DialogContext() {
        // Resyncs the count on every recomposition, for example after recreation, when the view
        // model still holds the earlier files.
        m_filesCount.value = viewModel.m_files.size
        // Runs on each recomposition and asks again for all three permissions while any of them is
        // missing; the returned flag is ignored.
        verifyStoragePermissions(this, 101)
        Column( modifier = Modifier.fillMaxSize() ) {
            // Font sizes go through dpToSp so the title keeps a fixed physical size whatever the
            // user's font scale.
            Text( getString(R.string.base_and_rover_postprocess), modifier = Modifier.fillMaxWidth(), fontSize = 25.dp.dpToSp())
            when (m_status.value) {
                Status.SELECT_FILE -> {
                    FileGrid()
                    Buttons()
                    // The weighted spacer takes the leftover height, which keeps the screen's
                    // content at the top.
                    Spacer(modifier = Modifier.weight(1F))
                }
                Status.PROCESSING -> {
                    Progresses()
                    Spacer(modifier = Modifier.weight(1F))
                }
                Status.SHOW_RESULT -> {
                    Result()
                    Spacer(modifier = Modifier.weight(1F))
                }
            }
        }
    }

    @Composable
    fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) {
        this@dpToSp.toSp()
    }

    @Composable
    fun FileGrid() {
        // Adaptive cells fit as many columns of at least 158 dp as the width allows; a 360 dp
        // width gives two columns of 180 dp each.
        LazyVerticalGrid(columns = GridCells.Adaptive(158.dp)) {
            // Items are addressed by index, and FileGridItem receives the grid scope and that
            // index.
            items(m_filesCount.value) {
                FileGridItem(this@MainActivity)(this, it)
            }
        }
    }

    @Composable
    fun DPOSFileItem(file: DPOSFile) {
        Column(modifier = Modifier
                .border(width = 1.dp, color = Color.Black)
                .padding(2.dp)) {
            Text(file.filename, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            Row {
                // The two buttons show the two sides of isBase, so exactly one of them is
                // selected.
                RadioButton(selected = file.isBase.value, onClick = SetAsBase(file))
                Text(getString(R.string.base_str), modifier = Modifier
                        .fillMaxWidth()
                        .weight(1F))
                RadioButton(selected = !file.isBase.value, onClick = ClearAsBase(file))
                Text(getString(R.string.rover_str), modifier = Modifier
                        .fillMaxWidth()
                        .weight(1F))
            }
            // An empty antenna ID shows the from_file text as the field's placeholder.
            OutlinedTextField(
                    value = file.antennaID.value,
                    onValueChange = SetAntennaId(file),
                    label = {Text(getString(R.string.antenna_type_str))},
                    placeholder = {Text(getString(R.string.from_file))}
            )
            Column {
                Text(getString(R.string.height_type_str))
                Button(
                    onClick = ExpandHeightType(file),
                    content = { HeightTypeLabel(file, this@MainActivity)(this) },
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp, end = 4.dp)
                )
                // Visibility follows file.isHeightTypeExpanded, which the button above sets and a
                // dismiss clears.
                DropdownMenu(
                        expanded = file.isHeightTypeExpanded.value,
                        onDismissRequest = {
                            CollapseHeightType(file)()
                        }, modifier = Modifier.fillMaxWidth()) {
                    Text(getString(R.string.height_type_auto),
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(10.dp)
                                    .clickable { SelectAutoHeight(file)() },
                            fontSize = 18.dp.dpToSp()
                    )
                    Divider()
                    Text(getString(R.string.height_type_vertical),
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(10.dp)
                                    .clickable { SelectVerticalHeight(file)() },
                            fontSize = 18.dp.dpToSp()
                    )
                    Divider()
                    Text(getString(R.string.height_type_slant),
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(10.dp)
                                    .clickable { SelectSlantHeight(file)() },
                            fontSize = 18.dp.dpToSp()
                    )
                    Divider()
                }
            }
            // Locale.US keeps '.' as the decimal separator whatever the device locale. For
            // example, 1.5 is shown as "1.500" until the field is edited; then it keeps the typed text.
            val str = remember(file) { mutableStateOf(String.format(Locale.US, "%.3f", file.height.value)) }
            // The shown text is kept apart from file.height, so partial input such as "" or "2."
            // stays editable while SetHeight receives each raw string.
            OutlinedTextField(
                    value = str.value,
                    onValueChange = {
                        str.value = it
                        SetHeight(file)(it)
                    },
                    label = {Text(getString(R.string.height_str))}
            )
            // The count is updated after the removal so the grid drops the last cell.
            Button(
                onClick = {
                    viewModel.m_files.remove(file)
                    m_filesCount.value = viewModel.m_files.size
                },
                    modifier = Modifier.padding(start = 3.dp, end = 3.dp)
            ) {
                Text(getString(R.string.remove_button))
            }
        }
    }

    @Composable
    fun Buttons() {
        // The context is captured during composition because the click lambda below is not
        // composable.
        val context = LocalContext.current
        Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp))
        {
            Button(onClick = {
                val intent = Intent()
                        .setType("*/*")
                        .setAction(Intent.ACTION_GET_CONTENT)
                getFileResult.launch(intent)
            },
                    modifier = Modifier
                            .fillMaxWidth()
                            .weight(1F)
                            .height(IntrinsicSize.Max)
                            .padding(start = 3.dp, end = 2.dp)
            )
            {
                Text(getString(R.string.add_button))
            }
            // The status changes before send, so the next composition shows the progress screen.
            // The whole current list goes to the service in one call.
            Button(onClick = {
                m_status.value = Status.PROCESSING
                viewModel.m_pps.send(context, viewModel.m_files, ShowResultOnStatus(this@MainActivity))

            },
                    modifier = Modifier
                            .fillMaxWidth()
                            .weight(1F)
                            .height(IntrinsicSize.Max)
                            .padding(start = 3.dp, end = 2.dp)
            )
            {
                Text(getString(R.string.start_button))
            }
        }
    }

    /**
     * For content Uris it reads DISPLAY_NAME from the first row of the resolver query. Otherwise,
     * or when no row comes back, it uses the text after the last '/' of the path; for example,
     * "/storage/logs/rover.obs" gives "rover.obs". It returns an empty string when neither source
     * yields a name.
     */
    fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // column throws.
                    cursor.close()
                }
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/')
            // A path with no slash is kept whole.
            if (cut != -1) {
                result = result?.substring(cut!! + 1)
            }
        }
        return result ?: ""
    }

    @Composable
    fun Progresses() {
        // Starts with a comma-separated header of all file names, such as "a.obs, b.obs", then
        // shows a name, a bar and a status line for each file.
        Column() {
            var str = ""
            for(file in viewModel.m_files) {
                if (str.isNotEmpty())
                    str += ", "
                str += file.filename
            }
            Text(str)
            for(file in viewModel.m_files) {
                Text(file.filename, modifier = Modifier.padding(top = 7.dp))
                val progress = file.processProgress.value
                // The bar turns green once progress reaches 1.
                LinearProgressIndicator(
                        progress = progress,
                        color = if (progress >= 1F) Color.Green else Color.Blue,
                        modifier = Modifier
                                .fillMaxWidth()
                                .height(23.dp)
                                .clip(shape = RoundedCornerShape(8.dp))
                )

                Text(file.processStatus.value)
            }
            // The service's log text is shown below the per-file bars.
            Text(viewModel.m_pps.m_log.value)
            Spacer(modifier = Modifier.weight(1F))
        }
    }

    @Composable
    fun ProgressButton(
            progress: Float,
            onClick: () -> Unit,
            modifier: Modifier = Modifier
    ) {
        Box(
                modifier = modifier,
                contentAlignment = Alignment.TopStart
        ) {
            Button(
                    onClick = onClick,
                    modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(16.dp)
            ) {

            }
            // It is drawn after the button, so it sits on top, and alpha 0.15 with a transparent
            // track lets the button show through.
            LinearProgressIndicator(
                    progress = progress,
                    color = (if (progress >= 1F) Color.Green else Color.Blue).copy(alpha = 0.15F),
                    backgroundColor = Color.Transparent,
                    modifier = Modifier.fillMaxSize()
            )
        }
    }

    @Composable
    fun Result() {
        // Shows the service's projectUrl in an embedded view. The factory creates the view, and
        // update runs again when the composable recomposes.
        Column {
            val projectUrl = viewModel.m_pps.projectUrl
            AndroidView(
                    factory = WebViewFactory(projectUrl),
                    modifier = Modifier.fillMaxSize(),
                    update = WebViewLoader(projectUrl)
            )
        }
    }

    /**
     * Returns true only when write storage, read storage and camera are all granted. Otherwise it
     * requests all three under requestCode and returns false right away, before the user answers.
     */
    fun verifyStoragePermissions(activity: Activity, requestCode: Int): Boolean {
        // Check storage and camera permissions
        val writePermission = ActivityCompat.checkSelfPermission(activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ActivityCompat.checkSelfPermission(activity,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val cameraPermission = ActivityCompat.checkSelfPermission(activity,
            Manifest.permission.CAMERA)
        if (writePermission == PackageManager.PERMISSION_GRANTED &&
            readPermission == PackageManager.PERMISSION_GRANTED &&
            cameraPermission == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // We don't have permission so prompt the user
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // Activity.requestPermissions is available only from API 23.
        activity.requestPermissions(
            permissions,
            requestCode
        )
        return false
    }
}
