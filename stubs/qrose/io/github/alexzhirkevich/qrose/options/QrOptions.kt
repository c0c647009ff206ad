/*
 * Stand-in for the QR painter library's options (see QrCodePainter.kt beside this folder): only the
 * members that the app's AccessQrSheet calls.
 */
package io.github.alexzhirkevich.qrose.options

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** The shapes of the code's parts; the stand-in draws every module square. */
class QrShapes

/** How the dark modules are painted. */
class QrBrush(val brush: Brush) {
    companion object
}

/** One colour for every dark module. */
fun QrBrush.Companion.solid(color: Color): QrBrush = QrBrush(SolidColor(color))

/** The colours of the code: [dark] paints its dark modules (the light ones are left to the background). */
class QrColors(val dark: QrBrush)

/** How much of the code may be lost and still read, as zxing's levels. */
enum class QrErrorCorrectionLevel(val zxing: ErrorCorrectionLevel) {
    Medium(ErrorCorrectionLevel.M),
}
