/*
 * Stand-in for the QR painter library (qrose), whose Android build is not served here (its desktop build
 * draws through Skia, which Android lacks). Only what the app calls, written from its caller
 * (AccessQrSheet): zxing encodes the data, and the painter draws the dark modules as squares in the
 * brush of QrColors, edge to edge, centred in the space it is given.
 */
package io.github.alexzhirkevich.qrose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import io.github.alexzhirkevich.qrose.options.QrColors
import io.github.alexzhirkevich.qrose.options.QrErrorCorrectionLevel
import io.github.alexzhirkevich.qrose.options.QrShapes

/** The QR code of [data]; modules are drawn square whatever [shapes] says. */
@Composable
fun rememberQrCodePainter(
    data: String,
    shapes: QrShapes,
    colors: QrColors,
    errorCorrectionLevel: QrErrorCorrectionLevel,
): Painter {
    val modules = remember(data, errorCorrectionLevel) { Encoder.encode(data, errorCorrectionLevel.zxing).matrix }
    return remember(modules, colors.dark.brush) { QrCodePainter(modules, colors.dark.brush) }
}

private class QrCodePainter(private val modules: ByteMatrix, private val brush: Brush) : Painter() {
    // No size of its own: the code fills the space that the image gives it.
    override val intrinsicSize: Size get() = Size.Unspecified

    override fun DrawScope.onDraw() {
        val cell = minOf(size.width / modules.width, size.height / modules.height)
        val left = (size.width - cell * modules.width) / 2
        val top = (size.height - cell * modules.height) / 2
        for (y in 0 until modules.height) for (x in 0 until modules.width) {
            if (modules[x, y].toInt() == 1) drawRect(brush, Offset(left + x * cell, top + y * cell), Size(cell, cell))
        }
    }
}
