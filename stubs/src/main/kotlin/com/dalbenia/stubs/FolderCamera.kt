// Stand-in for the phone's camera (a device, not rebuilt): it shows the app's QR scanner the newest
// image file in a folder on this machine (setting `stubs.camera-dir`), as the luminance frame that
// zxing decodes. README.md, "Stand-in backend".
package com.dalbenia.stubs

import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import java.io.File
import javax.imageio.ImageIO

class FolderCamera(private val dir: File = File(StubSettings.load().cameraDir)) {
    /** The current frame: the newest readable image in the folder, or null when there is none. */
    fun next(): LuminanceSource? {
        val image = dir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }
            ?.firstNotNullOfOrNull { runCatching { ImageIO.read(it) }.getOrNull() } ?: return null
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return RGBLuminanceSource(image.width, image.height, pixels)
    }
}
