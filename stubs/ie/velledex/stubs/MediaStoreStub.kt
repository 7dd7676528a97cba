/*
 * Stand-in for the host's media store images provider, which Robolectric lacks; tests register it
 * at MediaStore.AUTHORITY. It keeps each inserted row's values and writes the row's bytes to a file;
 * delete drops both.
 */
package ie.velledex.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class MediaStoreStub : ContentProvider() {
    val rows = mutableMapOf<Long, ContentValues>()
    private var lastId = 0L

    fun file(uri: Uri) = File(context!!.filesDir, "media-stub/${ContentUris.parseId(uri)}").apply { parentFile!!.mkdirs() }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ++lastId
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        row.putAll(values)
        return 1
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        file(uri).delete()
        return if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0
    }
    override fun getType(uri: Uri) = "image/jpeg"
}
