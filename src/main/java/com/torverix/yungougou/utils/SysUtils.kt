/*
 * Android helpers for starting activities, turning a content Uri into a readable File, formatting
 * amounts, sizing views, converting dp, reading the version code, launching the APK installer and
 * checking digit strings. getFileFromContentUri first asks the resolver for a DATA path. When that
 * path is missing or unusable, it calls getPathFromInputStreamUri, which copies the stream into
 * the cache directory through createTemporalFileFrom.
 */
package com.torverix.yungougou.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal

object SysUtils {
    fun gotoActivity(context: Context, destination: Class<*>, selfFinish: Boolean, bundle: Bundle? = null) {
        val intent = Intent(context, destination)
        if (bundle != null)
            intent.putExtras(bundle)
        context.startActivity(intent)
        // finish runs only after startActivity, and only when the context really is an Activity.
        if (selfFinish && context is Activity)
            context.finish()
    }

    fun getFileFromContentUri(contentUri: Uri?, context: Context): File? {
        if (contentUri == null)
            return null

        var file: File? = null
        val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        val cursor = context.contentResolver.query(contentUri, filePathColumn, null, null, null)
        if (cursor != null) {
            // An empty cursor has no row to read: no file
            if (!cursor.moveToFirst()) {
                cursor.close()
                return null
            }
            var filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
            val fileName: String? = cursor.getString(cursor.getColumnIndex(filePathColumn[1]))
            cursor.close()
            if (!TextUtils.isEmpty(filePath))
                file = File(filePath)
            // Fall back to copying the stream when no usable local path is available
            if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(filePath))
                // fileName from DISPLAY_NAME names the cache copy, whose path replaces the
                // unusable DATA path.
                filePath = getPathFromInputStreamUri(context, contentUri, fileName)
            if (!TextUtils.isEmpty(filePath))
                file = File(filePath!!)
        }
        return file
    }

    fun delPoint(inputString: String): String {
        val removeString = inputString.replace(",", "")//去除逗号
        // Throws NumberFormatException if anything but a plain number remains once commas are
        // gone.
        val bd = BigDecimal(removeString)
        // Example: "1,234.5" becomes "1234.50"; "2.345" rounds up to "2.35".
        val setScale = bd.setScale(2, BigDecimal.ROUND_HALF_UP)//保留两位小数并四舍五入
        return setScale.toString()
    }

    fun getPathFromInputStreamUri(context: Context, uri: Uri, fileName: String?): String? {
        var inputStream: InputStream? = null
        var filePath: String? = null

        // Any failure, including a null stream or name, is swallowed and leaves filePath null, so
        // callers must check the result.
        if (uri.authority != null) {
            try {
                inputStream = context.contentResolver.openInputStream(uri)
                val file = createTemporalFileFrom(context, inputStream, fileName)
                filePath = file!!.path
            } catch (e: Exception) {
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
            }
        }

        return filePath
    }


    private fun createTemporalFileFrom(context: Context, inputStream: InputStream?, fileName: String?): File? {
        var targetFile: File? = null

        if (inputStream != null) {
            val size = 8192
            var read: Int
            val buffer = ByteArray(size)
            val outputStream: OutputStream
            // Keep only the last path segment so the copy stays inside the cache directory
            targetFile = File(context.cacheDir, File(fileName).name)
            if (targetFile.exists()) {
                targetFile.delete()
            }

            outputStream = FileOutputStream(targetFile)

            // Copies 8192 bytes at a time until read returns -1; only the bytes actually read in
            // each chunk are written.
            read = inputStream.read(buffer)
            while (read != -1) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            outputStream.flush()
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return targetFile
    }


    /**
     * 重置View的大小
     *
     * @param v
     * @param width
     * @param height
     */
    fun resetViewSize(v: View, width: Int, height: Int) {
        // The first layout gives a frame, measure forces the exact size, and the final layout
        // applies it, so the view gets that size without a parent laying it out.
        v.layout(0, 0, width, height)
        v.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /**
     * 将dip或dp值转换为px值
     *
     * @param cxt
     * @param dp
     * @return px值
     */
    fun dpToPx(cxt: Context, dp: Float): Int {
        val r = cxt.resources
        val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)

        // toInt truncates: 10dp at density 1.5 gives 15px, but 3dp gives 4.5 and returns 4.
        return px.toInt()
    }

    fun getVersionCode(context: Context): Int {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo?
        var versionCode = 0
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo!!.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stays 0 when the lookup fails, so 0 means unknown.
        return versionCode
    }


    /**
     * 安装应用
     */
    fun executeInstall(cxt: Context, _file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val uri = FileProvider.getUriForFile(cxt,
                        "com.torverix.yungougou.fileProvider", _file)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                cxt.startActivity(intent)
            } else {
                // Older versions read the file directly, so it is made readable with chmod 755,
                // and waitFor blocks until that finishes.
                val command = "chmod 755 $_file"
                val runtime = Runtime.getRuntime()
                val process = runtime.exec(command)
                process.waitFor()
                intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive")
                cxt.startActivity(intent)
            }
        } catch (e: Exception) {
            // Failures are only logged; no installer appears and the caller is not told.
            e.printStackTrace()
        }

    }


    /**
     * 是否为数字
     */
    fun isNumber(value: String): Boolean {
        val chars = value.toCharArray()
        chars.forEach {
            if ('0' > it || '9' < it)
                return false
        }

        // Only ASCII 0-9 pass: "-1" and "1.5" give false, and an empty string gives true since no
        // character fails.
        return true
    }
}
