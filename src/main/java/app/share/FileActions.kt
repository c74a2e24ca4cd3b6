/*
 * Collects static helpers for file sharing and copying, intent launching, list sorting, duration
 * formatting, and low-level collection, reflection and coroutine utilities, along with a banner
 * listener that only logs received ads. copyUriToCache writes into an app-specific external
 * directory and returns the new path, which the share and media-player helpers can then take as
 * input. The helpers work from their arguments and keep no mutable state between calls;
 * EMPTY_ARRAY and the style id array are fixed values.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import ads.AdBannerManager
import app.convert.EnumNames
import app.io.ApiLevelCheck
import com.startapp.sdk.ads.banner.BannerListener
import grant.amr.to.mp3.AmrActivity
import grant.amr.to.mp3.MediaPlayerActivity
import grant.amr.to.mp3.R
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

object FileActions : BannerListener {
    /**
     * Closes the reader after a block finishes. With no pending error, a close failure propagates.
     * Otherwise it is attached to e as suppressed, so the original error is the one the caller
     * sees.
     */
    @Throws(IOException::class)
    fun closeReader(reader: BufferedReader, e: Throwable?) {
        if (e == null) {
            reader.close()
        } else {
            try {
                reader.close()
            } catch (closeException: Throwable) {
                e.addSuppressedException(closeException)
            }
        }
    }
    @JvmStatic
    fun copyUriToCache(context: Context, sourceUri: Uri?, outputFilePath: String?): String? {


        // Only the first external files directory is used; if none are returned, the method
        // returns null.
        val dirs = context.getExternalFilesDirs(null)
        if (dirs.size > 0) {
            val exportDir = dirs[0].absolutePath + File.separator + "uri"
            if (!File(exportDir).exists()) {
                File(exportDir).mkdirs()
            }

            // The output name is appended to the "uri" directory, and any existing file of that
            // name is replaced.
            val selectedFile = File(File(exportDir).absolutePath + File.separator + outputFilePath)
            if (selectedFile.exists()) selectedFile.delete()
            try {
                // Copies in 1024-byte chunks until read returns -1, and `use` closes both streams
                // even on failure. Any exception, including a null sourceUri hitting !!, is
                // printed and leads to the null return.
                context.contentResolver.openInputStream(sourceUri!!)!!.use { inputStream ->
                    FileOutputStream(selectedFile).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var readBytes: Int
                        while (inputStream.read(buffer).also { readBytes = it } != -1) {
                            outputStream.write(buffer, 0, readBytes)
                        }
                    }
                }
                return selectedFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Skips self-suppression, because Throwable.addSuppressed throws IllegalArgumentException when
     * passed the receiver itself.
     */
    fun Throwable.addSuppressedException(exception: Throwable) {
        if (this !== exception) addSuppressed(exception)
    }


    /**
     * Orders null before every non-null value, and identical references, including two nulls,
     * compare as 0. For example, (null, "a") gives -1 and ("a", null) gives 1.
     */
    inline fun compareNullable(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
        return if (a === b) 0 else when (a) {
            null -> -1
            else -> when (b) {
                null -> 1
                else -> a.compareTo(b)
            }
        }
    }

    /**
     * Wraps the throwable in a Result failure value; throwIfFailure rethrows it.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun Throwable.toFailure(): Any = createFailure(this)


    val Continuation<*>.intercepted: Continuation<*>
        inline get() = intercepted()


    /**
     * Maps primitive classes to their boxed types. For example, Int::class, whose jClass is named
     * "int", yields java.lang.Integer, and "void" yields java.lang.Void. Non-primitive classes
     * come back unchanged.
     */
    inline fun KClass<*>.toJavaClass(): Class<*> {
        val clazz: Class<*> = (this as ClassBasedDeclarationContainer).jClass
        return if (clazz.isPrimitive){
            when(clazz.name){
                "boolean" -> {
                    Boolean::class.javaObjectType
                }
                "byte" -> {
                    Byte::class.javaObjectType
                }
                "short" -> {
                    Short::class.javaObjectType
                }
                "long" -> {
                    Long::class.javaObjectType
                }
                "char" -> {
                    Char::class.javaObjectType
                }
                "double" -> {
                    Double::class.javaObjectType
                }
                "float" -> {
                    Float::class.javaObjectType
                }
                "int" -> {
                    Int::class.javaObjectType
                }
                "void" -> {
                    Void::class.java
                }
                else -> clazz
            }
        } else {
            clazz
        }
    }

    /**
     * Creates a coroutine without dispatcher interception; nothing runs until the returned
     * continuation is resumed.
     */
    fun <T> (suspend () -> T).create(completion: Continuation<T>): Continuation<Unit> {
        return createCoroutineUnintercepted(completion)
    }

    fun <R, T> (suspend R.() -> T).create(select: R, completion: Continuation<T>): Continuation<Unit> {
        return createCoroutineUnintercepted(select, completion)
    }








    @JvmStatic
    fun rateApp(context: Context) {
        // The store link prefix depends on Google Play Services availability, and the package name
        // is appended to either prefix.
        if (AdBannerManager.isGooglePlayServicesAvailable2(context)) {
            val appPackageName: String =
                context.getString(R.string.rate_us_play_store) + context.getPackageName()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appPackageName)
            context.startActivity(intent)
        } else {
            val appPackageName: String =
                context.getString(R.string.rate_us_amazon) + context.getPackageName()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appPackageName)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun shareFile(context: Context?, path: String?) {
        if (context != null && path != null) {
            var uri: Uri? = null
            // On legacy API levels, path is a filesystem path exposed through the packageName +
            // ".file.provider" authority, and a missing file means nothing is shared. Otherwise,
            // path is parsed as a URI string.
            if (ApiLevelCheck.isLegacyApi()) {
                val file = File(path)
                if (file.exists()) {
                    uri = FileProvider.getUriForFile(context, context.packageName + ".file.provider", file)
                }
            } else {
                uri = DocumentFile.fromSingleUri(context, Uri.parse(path))!!.uri
            }
            if (uri != null) {
                val intent = Intent(Intent.ACTION_SEND)
                // The read grant lets the receiving app open the URI. The resolveActivity check
                // skips startActivity when no app can handle the send, which avoids
                // ActivityNotFoundException.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, context.contentResolver.getType(uri))
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Only a received banner is logged; the other callbacks do nothing.
     */
    override fun onReceiveAd(view: View?) {
        Log.d("StartApp", "banner - onReceiveAd");
    }

    override fun onFailedToReceiveAd(view: View?) {

    }

    override fun onImpression(view: View?) {

    }

    override fun onClick(view: View?) {

    }


    /**
     * Combining both checks also accepts non-breaking spaces such as U+00A0, which
     * Character.isWhitespace alone rejects.
     */
    fun Char.isWhitespaceOrSpace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)


    /**
     * Sorts the given list in place and returns it. A null list gives a new empty list. Sort 0
     * keeps the list as it is, 1 gives case-insensitive ascending, and any other value gives
     * reverse natural order.
     */
    @JvmStatic
    fun sortList(filePaths: ArrayList<String>?, sort: Int): ArrayList<String> {
        if (filePaths == null) return ArrayList()
        // The reverse branch uses case-sensitive natural order, so ["B", "a"] becomes ["a", "B"],
        // because uppercase letters sort before lowercase in natural order.
        when (sort) {
            0 -> return filePaths
            1 -> Collections.sort(filePaths, String.CASE_INSENSITIVE_ORDER)
            else -> Collections.sort(filePaths, Collections.reverseOrder())
        }
        return filePaths
    }

    val fileChooserStyleIds = intArrayOf(
        R.attr.fileChooserDialogGravity,
        R.attr.fileChooserDialogStyle,
        R.attr.fileChooserFileIconStyle,
        R.attr.fileChooserListItemStyle,
        R.attr.fileChooserNewFolderBackgroundColor,
        R.attr.fileChooserNewFolderElevation,
        R.attr.fileChooserNewFolderOverlayColor,
        R.attr.fileChooserNewFolderSoftInputMode,
        R.attr.fileChooserNewFolderStyle,
        R.attr.fileChooserNewFolderTextColor,
        R.attr.fileChooserNewFolderWidthWeight,
        R.attr.fileChooserPathViewDisplayRoot,
        R.attr.fileChooserPathViewElevation,
        R.attr.fileChooserPathViewStyle,
        R.attr.fileChooserTextDateStyle,
        R.attr.fileChooserTextNameStyle,
        R.attr.fileChooserTextSizeStyle,
        R.attr.fileListItemFocusedDrawable,
        R.attr.fileListItemSelectedTint
    )


    /**
     * This shared zero-length array is returned for empty collections, so callers get the same
     * instance every time.
     */
    val EMPTY_ARRAY = arrayOf<Any?>()

    /**
     * The collection's size is treated only as a starting hint, since elements may change during
     * iteration. Extra slots are trimmed off at the end. A full array grows about 1.5x: i = 4
     * gives (13 ushr 1) = 6. If that arithmetic overflows, capacity is capped at 2147483645, and
     * OutOfMemoryError is thrown once that cap is reached.
     */
    fun Collection<*>.toObjectArray(): Array<Any?> {
        val size = this.size
        if (size == 0) return EMPTY_ARRAY
        val iterator = iterator()
        if (!iterator.hasNext()) return EMPTY_ARRAY
        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                // check if there are more elements.
                if (!iterator.hasNext()) return result
                // some elements were added concurrently - grow the array
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    if (i >= 2147483645) throw OutOfMemoryError()
                    newCapacity = 2147483645
                }
                result = Arrays.copyOf(result, newCapacity)
            } else if (!iterator.hasNext()) {
                return Arrays.copyOf(result, i)
            }
        }
    }

    /**
     * When the caller's array is large enough, it is filled in place and a null is written after
     * the last element. For example, 2 elements into a length-5 array fill slots 0 and 1 and null
     * slot 2, leaving 3 and 4 untouched. Otherwise, a new array with the same component type is
     * allocated.
     */
    fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
        val size = this.size
        if (size == 0) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }
        val iterator = iterator()
        // For an empty iteration, a null in slot 0 marks that no elements were copied.
        if (!iterator.hasNext()) { if (array.isNotEmpty()) { array[0] = null }
            return array
        }
        @Suppress("UNCHECKED_CAST")
        var destination = if (size <= array.size) array else
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

        var j = 0
        while (true) {
            destination[j++] = iterator.next()
            if (j >= destination.size) {
                if (!iterator.hasNext()) return destination
                // some elements were added concurrently - grow the array
                var newCapacity = (j * 3 + 1) ushr 1
                if (newCapacity <= j) {
                    if (j >= 2147483645) throw OutOfMemoryError()
                    newCapacity = 2147483645
                }
                destination = Arrays.copyOf(destination, newCapacity)
            } else if (!iterator.hasNext()) {
                if (destination === array) {
                    // mark the end of the copied elements in the caller's array
                    array[j] = null
                    return array
                }
                // Newly allocated or grown arrays are trimmed to exactly j elements.
                return Arrays.copyOf(destination, j)
            }
        }
    }


    /**
     * Only a Result.Failure value throws its stored exception; every other value, including null,
     * returns normally.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun Any?.throwIfFailure() {
        if (this is Result.Failure) throw exception
    }


    @JvmStatic
    fun startMediaPlayer(activity: AppCompatActivity?, filePathFromCache: String?) {
        // Does nothing when either argument is null.
        if (activity != null && filePathFromCache != null) {
            val intent = Intent(activity, MediaPlayerActivity::class.java)
            intent.putExtra("PATH", filePathFromCache)
            intent.putExtra("MEDIA_TYPE", EnumNames.mediaTypeName(1))
            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun openRingtoneLink(activity: AmrActivity) {
        val webpage: Uri =
            Uri.parse(activity.getString(R.string.ringtone_link))
        val intent = Intent(
            Intent.ACTION_VIEW,
        )
        // NO_HISTORY keeps the launched activity off the back stack once the user leaves it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.data = webpage
        activity.startActivity(intent)
    }


    @JvmStatic
    fun formatDuration(milliseconds: Long): String {
        // Hours are not wrapped, and the last field is hundredths, truncated. For example, 3723456
        // ms gives 1 h, 62 % 60 = 2 min, 3723 % 60 = 3 s and 456 / 10 = 45, producing
        // "01:02:03.45".
        return String.format(
            "%02d:%02d:%02d.%02d",
            TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1),
            milliseconds % TimeUnit.SECONDS.toMillis(1) / 10
        )
    }

    /**
     * Keeps only the first entry the iterator yields and drops the rest. An empty map throws
     * NoSuchElementException from next().
     */
    fun <K, V> Map<out K, V>.singleEntryMap(): Map<K, V> {
        val entry = entries.iterator().next()
        return Collections.singletonMap(entry.key, entry.value)
    }


    /**
     * Negative input is returned unchanged, and 0 to 2 become n + 1. Values from 3 up to below
     * 2^30 give n / 0.75 + 1, truncated, so 12 gives 17. Anything at or above 2^30 gives
     * Integer.MAX_VALUE.
     */
    fun growCapacity(oldCapacity: Int): Int {
        if (oldCapacity < 0) {
            return oldCapacity
        }
        if (oldCapacity in 0..2) {
            return oldCapacity + 1
        }
        return if (oldCapacity < 1 shl 30) {
            (1.0f + oldCapacity / 0.75f).toInt()
        } else Integer.MAX_VALUE
    }
}
