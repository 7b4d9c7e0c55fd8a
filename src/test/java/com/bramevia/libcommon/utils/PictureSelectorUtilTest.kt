/*
 * Checks PictureSelectorUtil under Robolectric. showAlbum must start the selector activity for a
 * result with the requested limits. getFile must turn the LocalMedia held by a GridImageAdapter
 * into File objects, preferring the compressed copy, then the Android Q copy, then the original
 * path. Content URIs are resolved through a test MediaStore provider registered under the media
 * authority.
 */
package com.bramevia.libcommon.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore.MediaColumns
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramevia.libcommon.R
import com.bramevia.libcommon.widget.GridImageAdapter
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** L8: open the album through PictureSelector, take its result back as files, show the picks. */
@RunWith(RobolectricTestRunner::class)
class PictureSelectorUtilTest {

    /**
     * isCompressed is set only together with a compressPath, so an item built without one is
     * treated as uncompressed.
     */
    private fun media(path: String, compressPath: String? = null, qPath: String? = null) = LocalMedia().apply {
        this.path = path
        if (compressPath != null) { isCompressed = true; this.compressPath = compressPath }
        androidQToPath = qPath
    }

    /**
     * Glide keeps a process-wide instance, so tearing it down after each test keeps one test's
     * loads out of the next.
     */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun opensTheAlbumAndReturnsAndShowsThePickedFiles() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Asks for at most 3 picks in multiple mode with an empty list. The assertions below read
        // these values back from the shared PictureSelectionConfig.
        PictureSelectorUtil.getInstance().showAlbum(activity, 3, PictureConfig.MULTIPLE, emptyList())

        // Robolectric records the intent instead of starting the activity, so its target class and
        // request code can be checked.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, started.intent.component!!.className)
        assertEquals(PictureConfig.CHOOSE_REQUEST, started.requestCode)
        assertSame(GlideEngine, PictureSelectionConfig.imageEngine)
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)
        assertEquals(PictureConfig.MULTIPLE, PictureSelectionConfig.getInstance().selectionMode)

        // the album's result, as onActivityResult receives it
        val data = PictureSelector.putIntentResult(arrayListOf(
            media("/sdcard/DCIM/a.jpg", compressPath = "/cache/a_c.jpg"),
            media("/sdcard/DCIM/b.jpg")))
        val adapter = GridImageAdapter()
        adapter.setList(PictureSelector.obtainMultipleResult(data))
        // The first item is compressed, so its compressPath wins. The second has only its original
        // path.
        assertEquals(listOf(File("/cache/a_c.jpg"), File("/sdcard/DCIM/b.jpg")), PictureSelectorUtil.getInstance().getFile(adapter))

        // shown in the grid: each cell starts loading its picture; its delete mark removes it
        val grid = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 4); this.adapter = adapter }
        activity.setContentView(grid)
        // An exact 400 by 800 measure and layout make the RecyclerView create and bind its cells.
        // Without them there is no view holder at position 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 400, 800)
        val cell = grid.findViewHolderForAdapterPosition(0)!!.itemView
        // The image view still shows the placeholder ColorDrawable, because the picture load has
        // only begun.
        assertEquals(0xFFF6F6F6.toInt(), (cell.findViewById<ImageView>(R.id.fiv).drawable as ColorDrawable).color)
        cell.findViewById<View>(R.id.iv_del).performClick()
        assertEquals(listOf(File("/sdcard/DCIM/b.jpg")), PictureSelectorUtil.getInstance().getFile(adapter))
    }

    @Test
    fun pathChoiceAndMissingData() {
        val util = PictureSelectorUtil.getInstance()
        val adapter = GridImageAdapter()
        // compressed output first, then the Android Q copy, then the original; no path: skipped
        adapter.setList(listOf(
            media("/o/1.jpg", compressPath = "/c/1.jpg", qPath = "/q/1.jpg"),
            media("/o/2.jpg", qPath = "/q/2.jpg"),
            media(""),
            media("content://media/external/images/media/5"),
            media("content://media/external/images/media/6")))
        Robolectric.setupContentProvider(MediaStore::class.java, "media")
        // content uris become the media store's file path; one it does not know is skipped
        assertEquals(listOf(File("/c/1.jpg"), File("/q/2.jpg"), File("/sdcard/DCIM/c.jpg")), util.getFile(adapter))
        // A null adapter yields an empty list.
        assertEquals(emptyList<File>(), util.getFile(null))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = ImageView(activity)
        // With null media the method returns an empty string and sets no drawable.
        assertEquals("", util.setViewImage(activity, null, view))
        assertNull(view.drawable)
        // For a content URI, the returned string is the resolved file path, not the URI.
        assertEquals("/sdcard/DCIM/c.jpg", util.setViewImage(activity, adapter.data[3], view))
        assertTrue(view.drawable is ColorDrawable) // loading has begun
    }

    /** The device's media store: it knows one picture, id 5. */
    class MediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor has only the DATA column. It has a row only when the URI's last segment is 5,
         * so any other id gives an empty cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaColumns.DATA)).apply { if (uri.lastPathSegment == "5") addRow(arrayOf("/sdcard/DCIM/c.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
