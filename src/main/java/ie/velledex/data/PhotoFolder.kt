package ie.velledex.data

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Where keeper photos are stored, plus the decoded-preview helper.
 *
 * Two modes, both written straight to the final location (never the app's private storage):
 *  - Default: MediaStore under Pictures/Foraging Ireland, so the gallery shows it.
 *  - Custom: a folder the user picks via the system picker; we write through a persisted SAF URI.
 * With no remembered choice (or a custom folder whose grant is gone) the choice is "not set".
 *
 * The camera always captures to an app-cache file (FileProvider) first; on save the bytes are
 * copied to the chosen location, and the cache capture can then be deleted with [deleteCapture].
 * On failure the capture stays in the cache (nothing changes, safe to retry).
 */
object PhotoFolder {

    private const val PREFS = "foraging_ireland"
    private const val KEY_MODE = "photo_folder_mode" // "default" | "custom" | absent = not set
    private const val KEY_TREE = "photo_folder_tree" // custom tree URI string

    /** Default public location shown to the user. */
    val DEFAULT_LABEL: String = Environment.DIRECTORY_PICTURES + "/" + DEFAULT_FOLDER_NAME
    /** Default MediaStore folder name (matches DEFAULT_LABEL). */
    const val DEFAULT_FOLDER_NAME = "Foraging Ireland"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    sealed interface Choice {
        data object NotSet : Choice
        data object Default : Choice
        data class Custom(val tree: Uri, val name: String) : Choice
    }

    /** The user's persisted choice, valid only if a custom folder is still granted. */
    fun current(ctx: Context): Choice {
        return when (prefs(ctx).getString(KEY_MODE, null)) {
            "default" -> Choice.Default
            "custom" -> {
                val tree = prefs(ctx).getString(KEY_TREE, null)?.let { Uri.parse(it) }
                // A stored tree counts only with a persisted write grant and a folder that still
                // exists.
                if (tree != null && hasAccess(ctx, tree)) Choice.Custom(tree, folderName(ctx, tree))
                else Choice.NotSet // access revoked or missing: force a fresh choice
            }
            else -> Choice.NotSet
        }
    }

    /** Human-readable label for [choice]. */
    fun label(choice: Choice): String = when (choice) {
        Choice.Default -> DEFAULT_LABEL
        is Choice.Custom -> choice.name
        Choice.NotSet -> "Not chosen yet"
    }

    fun useDefault(ctx: Context): Choice {
        // releaseCustom must run before KEY_TREE is removed, since it looks up the old tree there.
        releaseCustom(ctx)
        prefs(ctx).edit().putString(KEY_MODE, "default").remove(KEY_TREE).apply()
        return Choice.Default
    }

    /** Persist [tree] as the custom location. */
    fun useCustom(ctx: Context, tree: Uri): Choice {
        ctx.contentResolver.takePersistableUriPermission(
            tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        // Release a previous, different custom grant so we never accumulate unused permissions.
        val previous = prefs(ctx).getString(KEY_TREE, null)
        // Release runs before prefs are overwritten because releaseCustom reads the stored tree.
        // Re-picking the same URI skips it, which would otherwise drop the grant just taken.
        if (previous != null && previous != tree.toString()) releaseCustom(ctx)
        prefs(ctx).edit().putString(KEY_MODE, "custom").putString(KEY_TREE, tree.toString()).apply()
        return Choice.Custom(tree, folderName(ctx, tree))
    }

    /** Forget everything. */
    fun reset(ctx: Context) {
        // Same order as useDefault: release the grant while KEY_TREE still names it.
        releaseCustom(ctx)
        prefs(ctx).edit().remove(KEY_MODE).remove(KEY_TREE).apply()
    }

    private fun releaseCustom(ctx: Context) {
        val old = prefs(ctx).getString(KEY_TREE, null)?.let { Uri.parse(it) } ?: return
        // Releasing a grant that is no longer held throws; that is ignored so resetting never
        // fails.
        runCatching {
            ctx.contentResolver.releasePersistableUriPermission(
                old,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
        }
    }

    /** A persisted write grant on [tree] that still resolves to an existing folder. */
    private fun hasAccess(ctx: Context, tree: Uri): Boolean =
        ctx.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isWritePermission } &&
            DocumentFile.fromTreeUri(ctx, tree)?.exists() == true

    private fun folderName(ctx: Context, tree: Uri): String =
        DocumentFile.fromTreeUri(ctx, tree)?.name ?: "Chosen folder"

    // --- capture + save ---

    /** A fresh cache file URI (via FileProvider) for the camera to capture into. */
    fun newCaptureUri(ctx: Context): Uri {
        val dir = File(ctx.cacheDir, "captures").apply { mkdirs() }
        // Millisecond timestamps keep successive capture files apart.
        val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
        // The authority must match the FileProvider registered for this package, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
    }

    /**
     * Copy [capture] (app cache) to the chosen destination. Writes directly to the final location.
     * Returns the saved Uri, or null on failure (the capture remains in the cache, untouched).
     */
    suspend fun save(ctx: Context, capture: Uri, choice: Choice): Uri? = withContext(Dispatchers.IO) {
        // Locale.UK keeps ASCII digits whatever the device locale; names are only unique to the
        // second.
        val name = "forage_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(Date())}.jpg"
        val resolver = ctx.contentResolver
        runCatching {
            val dest: Uri = when (choice) {
                Choice.Default -> {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        put(MediaStore.Images.Media.RELATIVE_PATH, DEFAULT_LABEL)
                        // IS_PENDING=1 keeps the new entry hidden from other apps while bytes are
                        // copied; it is cleared below only after the whole copy succeeds.
                        put(MediaStore.Images.Media.IS_PENDING, 1)
                    }
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
                is Choice.Custom -> {
                    // A null here throws inside runCatching, so an unreachable tree yields null
                    // rather than a crash.
                    val tree = requireNotNull(DocumentFile.fromTreeUri(ctx, choice.tree))
                    requireNotNull(tree.createFile("image/jpeg", name)).uri
                }
                // With no chosen location nothing is written and the caller gets null.
                Choice.NotSet -> return@runCatching null
            } ?: return@runCatching null

            // If either stream can't be opened or the copy fails, the entry created above is
            // deleted again, so no empty or partial file (or pending row) is left behind.
            val copied = runCatching {
                resolver.openInputStream(capture)?.use { input ->
                    resolver.openOutputStream(dest)?.use { output -> input.copyTo(output) }
                }
            }.getOrNull()
            if (copied == null) {
                runCatching {
                    if (choice == Choice.Default) resolver.delete(dest, null, null)
                    else DocumentsContract.deleteDocument(resolver, dest)
                }
                return@runCatching null
            }

            if (choice == Choice.Default) {
                // Only MediaStore entries carry IS_PENDING; SAF files created through the tree
                // have no such flag.
                resolver.update(dest, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
            }
            dest
        }.getOrNull()
    }

    /** Delete a capture (cache file), ignoring failures. */
    fun deleteCapture(ctx: Context, capture: Uri) {
        runCatching { ctx.contentResolver.delete(capture, null, null) }
    }

    /** Decode a stored photo to a bitmap, downsampled by (longest side / 1600), or null. */
    suspend fun decode(ctx: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val source = ImageDecoder.createSource(ctx.contentResolver, uri)
            ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                val size = maxOf(info.size.width, info.size.height)
                // Integer division, so the sample size is never below 1; e.g. a 4000px side gives
                // 4000/1600 = 2 (about 2000px), and 1500px gives 0, clamped to 1.
                decoder.setTargetSampleSize(maxOf(1, size / 1600))
                // Software allocation puts the bitmap in regular memory, so its pixels can be read
                // and drawn on software canvases.
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }.getOrNull()
    }

    // --- OpenDocument contract, parameterised with a start location (images only) ---

    class OpenImage : ActivityResultContract<Uri?, Uri?>() {
        override fun createIntent(context: Context, input: Uri?): Intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .also { if (input != null) it.putExtra(DocumentsContract.EXTRA_INITIAL_URI, input) }

        /**
         * Cancelling the picker, or a result without data, yields null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            if (resultCode == Activity.RESULT_OK) intent?.data else null
    }

    /** Where "Browse…" should open for the current [choice], or null for no hint. */
    fun browseStart(choice: Choice): Uri? = when (choice) {
        is Choice.Custom -> DocumentsContract.buildDocumentUriUsingTree(
            choice.tree,
            DocumentsContract.getTreeDocumentId(choice.tree),
        )
        // Document id "primary:" plus DEFAULT_LABEL opens the picker at that folder on primary
        // external storage.
        Choice.Default -> DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "primary:$DEFAULT_LABEL",
        )
        // Null leaves EXTRA_INITIAL_URI unset, so the picker opens at its own default.
        Choice.NotSet -> null
    }
}
