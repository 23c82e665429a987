/*
 * Finds whether the app may read photos, using READ_MEDIA_IMAGES from TIRAMISU (API 33) on and
 * READ_EXTERNAL_STORAGE before it. A held permission answers true and a missing activity answers
 * false, both at once. Otherwise it stores the callback, replacing any one still stored, and asks
 * the activity under REQUEST_CODE. onRequestPermissionsResult answers only under that code and
 * clears the callback before calling it, so a repeated result is ignored; it gives true only for a
 * non-empty, all-granted result.
 */
package app.photomanager.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Asks for the permission to read photos and hands the answer to whoever asked, once its result
 * comes back.
 */
class PermissionsUtils {
    companion object {
        const val REQUEST_CODE = 3001

        val photoPermission: String
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
    }

    private var onResult: ((Boolean) -> Unit)? = null

    /** Answers true at once when the permission is held, false with no activity to ask. */
    fun requestPhotoPermission(context: Context, activity: Activity?, onResult: (Boolean) -> Unit) {
        if (context.checkSelfPermission(photoPermission) == PackageManager.PERMISSION_GRANTED) {
            onResult(true)
        } else if (activity == null) {
            onResult(false)
        } else {
            this.onResult = onResult
            activity.requestPermissions(arrayOf(photoPermission), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val pending = onResult ?: return
        onResult = null
        pending(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
