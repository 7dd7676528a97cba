package ie.velledex

import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import ie.velledex.data.PhotoFolder
import ie.velledex.data.Plant
import ie.velledex.data.PlantRepository
import ie.velledex.identify.Confidence
import ie.velledex.identify.IdResult
import ie.velledex.identify.PlantIdentifier
import ie.velledex.ui.screens.IdentifyScreen
import ie.velledex.ui.theme.ForagingTheme
import ie.velledex.stubs.DocumentsStub
import ie.velledex.stubs.MediaStoreStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.core.content.FileProvider

/** Native graphics: Robolectric's legacy ImageDecoder can't set a sample size, as PhotoFolder.decode does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentifyTest {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()
    private lateinit var media: MediaStoreStub
    private lateinit var documents: DocumentsStub
    private val photo by lazy { rule.activity.assets.open("photos/elder.png").use { it.readBytes() } }

    @Before
    fun setUp() {
        // FileProvider keeps its paths per authority for the life of the JVM: drop the last test's.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        media = Robolectric.buildContentProvider(MediaStoreStub::class.java).create(MediaStore.AUTHORITY).get()
        documents = Robolectric.buildContentProvider(DocumentsStub::class.java).create(DocumentsStub.AUTHORITY).get()
        rule.start()
        rule.tap("Identify")
    }

    /** Answers the activity that the app started last, with [data]; returns its intent. */
    private fun answer(data: Intent? = null): Intent {
        val shadow = shadowOf(rule.activity)
        val intent = shadow.nextStartedActivityForResult.intent
        shadow.receiveResult(intent, Activity.RESULT_OK, data)
        return intent
    }

    /** Acts as the camera app: writes the photo into the capture it was given. */
    private fun camera() {
        val intent = shadowOf(rule.activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
        val out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        rule.activity.contentResolver.openOutputStream(out)!!.use { it.write(photo) }
        answer()
    }

    @Test
    fun cameraPhotoWithNoFolderAsksThenIsIdentifiedAndSavedToTheDefault() {
        rule.tap("Take photo")
        rule.tap(PhotoFolder.DEFAULT_LABEL)
        camera()
        rule.waitUntil(5_000) { rule.shows("Photo saved to ${PhotoFolder.DEFAULT_LABEL}.") }
        rule.onNodeWithText("Identification isn't connected").assertExists()
        val (id, row) = media.rows.entries.single()
        assertEquals(PhotoFolder.DEFAULT_LABEL, row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(0, row.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        assertArrayEquals(photo, media.file(Uri.parse("content://media/$id")).readBytes())
        assertEquals(0, File(rule.activity.cacheDir, "captures").list()!!.size)
    }

    @Test
    fun cameraPhotoLandsInACustomFolder() {
        documents.file("primary:Forage").mkdirs()
        rule.tap("Take photo")
        rule.tap("Choose a folder…")
        answer(Intent().setData(DocumentsContract.buildTreeDocumentUri(DocumentsStub.AUTHORITY, "primary:Forage")))
        camera()
        rule.waitUntil(5_000) { rule.shows("Photo saved to Forage.") }
        assertArrayEquals(photo, documents.file("primary:Forage").listFiles()!!.single().readBytes())
    }

    /** Browse…, with the photo picked from the documents provider. */
    private fun browse() {
        documents.file("primary:leaf.png").apply { parentFile!!.mkdirs() }.writeBytes(photo)
        rule.tap("Browse…")
        val intent = answer(Intent().setData(DocumentsContract.buildDocumentUri(DocumentsStub.AUTHORITY, "primary:leaf.png")))
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
    }

    @Test
    fun browsedPhotoIsIdentifiedAndACategoryOpensThePlantsTab() {
        browse()
        rule.waitUntil(5_000) { rule.shows("Identification isn't connected") }
        rule.onNodeWithContentDescription("Photo to identify").assertExists()
        rule.onNodeWithText("Nuts").performScrollTo().performClick()
        rule.waitUntil { rule.shows("Hazel") }
        assertFalse(rule.shows("Blackberry"))
    }

    @Test
    fun eachResultIsShownAndAMatchOpensItsPlant() {
        val plants = runBlocking { PlantRepository.plants(rule.activity) }
        var result: IdResult = IdResult.NotAPlant
        var opened: Plant? = null
        val identifier = object : PlantIdentifier {
            override suspend fun identify(photo: Bitmap, library: List<Plant>) = result
        }
        rule.runOnUiThread {
            rule.activity.setContent {
                ForagingTheme { IdentifyScreen(plants, identifier, { opened = it }, {}, PaddingValues()) }
            }
        }
        browse()
        rule.waitUntil(5_000) { rule.shows("That doesn't look like a plant. Try a closer photo of its leaves or flowers.") }

        result = IdResult.Failed("The identifier is busy.")
        browse()
        rule.waitUntil(5_000) { rule.shows("The identifier is busy.") }

        result = IdResult.Match("wild-garlic", "Wild garlic", confidence = Confidence.HIGH, reasons = listOf("Garlic smell"))
        browse()
        rule.waitUntil(5_000) { rule.shows("Open Wild garlic") }
        rule.onNodeWithText("High confidence").assertExists()
        rule.onNodeWithText("Garlic smell").assertExists()
        rule.onNodeWithText("Open Wild garlic").performScrollTo().performClick()
        assertEquals("wild-garlic", opened?.id)
    }
}
