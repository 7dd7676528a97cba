package ie.velledex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import ie.velledex.data.PhotoFolder
import ie.velledex.data.PhotoFolder.Choice
import ie.velledex.stubs.DocumentsStub
import ie.velledex.stubs.MediaStoreStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoFolderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val tree = DocumentsContract.buildTreeDocumentUri(DocumentsStub.AUTHORITY, "primary:Forage")
    private lateinit var folder: File

    @Before
    fun setUp() {
        folder = Robolectric.buildContentProvider(DocumentsStub::class.java).create(DocumentsStub.AUTHORITY).get()
            .file("primary:Forage").apply { mkdirs() }
    }

    @Test
    fun choiceFollowsDefaultCustomAndReset() {
        assertEquals(Choice.NotSet, PhotoFolder.current(context))
        PhotoFolder.useDefault(context)
        assertEquals(Choice.Default, PhotoFolder.current(context))
        PhotoFolder.useCustom(context, tree)
        assertEquals(Choice.Custom(tree, "Forage"), PhotoFolder.current(context))
        PhotoFolder.reset(context)
        assertEquals(Choice.NotSet, PhotoFolder.current(context))
        assertEquals(emptyList<Any>(), context.contentResolver.persistedUriPermissions)
    }

    @Test
    fun customFolderWhoseGrantIsGoneReadsNotSet() {
        PhotoFolder.useCustom(context, tree)
        context.contentResolver.releasePersistableUriPermission(
            tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        assertEquals(Choice.NotSet, PhotoFolder.current(context))
    }

    @Test
    fun saveThatCannotReadTheCaptureLeavesNothingBehind() {
        val media = Robolectric.buildContentProvider(MediaStoreStub::class.java).create(MediaStore.AUTHORITY).get()
        for (choice in listOf(Choice.NotSet, Choice.Default, Choice.Custom(tree, "Forage"))) {
            assertNull(runBlocking { PhotoFolder.save(context, Uri.parse("content://nowhere/capture"), choice) })
        }
        assertEquals(emptyMap<Long, Any>(), media.rows)
        assertEquals(emptyList<String>(), folder.list()!!.toList())
    }
}
