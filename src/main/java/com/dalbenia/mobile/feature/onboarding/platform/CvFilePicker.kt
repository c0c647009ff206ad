/*
 * Wraps the system `OpenDocument` picker for CV files. The launcher's callback reads the chosen
 * document through the `ContentResolver` into a `PickedFile` before calling `onPicked`.
 */
package com.dalbenia.mobile.feature.onboarding.platform

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Android's document picker, limited to [cvMimeTypes]. The returned function opens it; a picked
 * document is read whole and handed to [onPicked], and a cancelled pick calls nothing.
 */
@Composable
fun rememberCvFilePicker(onPicked: (PickedFile) -> Unit): () -> Unit {
    val resolver = LocalContext.current.contentResolver
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) onPicked(readPickedFile(resolver, uri))
    }
    return { launcher.launch(cvMimeTypes.toTypedArray()) }
}

/**
 * The name starts as the Uri's last path segment and the size as 0. The provider's `DISPLAY_NAME`
 * and `SIZE` columns replace them only when a first row exists and that column isn't null.
 */
private fun readPickedFile(resolver: ContentResolver, uri: Uri): PickedFile {
    var name = uri.lastPathSegment.orEmpty()
    var size = 0L
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
        if (it.moveToFirst()) {
            if (!it.isNull(0)) name = it.getString(0)
            if (!it.isNull(1)) size = it.getLong(1)
        }
    }
    // If the stream can't be opened, the result is an empty byte array rather than an error, while
    // `sizeBytes` may still hold the provider's reported size.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    return PickedFile(name, resolver.getType(uri).orEmpty(), bytes, size)
}
