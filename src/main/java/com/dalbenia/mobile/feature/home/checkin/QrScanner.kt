package com.dalbenia.mobile.feature.home.checkin

import android.Manifest
import android.content.pm.PackageManager

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import org.koin.compose.koinInject

/**
 * The camera as the scanner reads it: each call gives the current frame's luminance, or null while
 * there is none. The device's camera is not part of the app; a run or test registers a source in Koin.
 */
fun interface CameraFrames {
    fun next(): LuminanceSource?
}

/** Pause between two frames read from the camera. */
private const val FRAME_INTERVAL_MS = 250L

/**
 * Reads QR codes from the camera's frames (decoded with zxing) and hands each one's text to
 * [onScanned]. Without the camera permission it asks for it first.
 */
@Composable
fun QrScanner(
    onScanned: (String) -> Unit,
    modifier: Modifier = Modifier,
    frames: CameraFrames = koinInject(),
) {
    val context = LocalContext.current
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
        )
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    val currentOnScanned by rememberUpdatedState(onScanned)

    if (!granted) {
        Column(
            modifier = modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Para registrar ingresos, la app necesita la cámara.",
                color = Color.White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            Button(
                onClick = { permission.launch(Manifest.permission.CAMERA) },
                content = ComposableSingletonsQrScanner.allowCameraLabel,
            )
        }
        return
    }

    LaunchedEffect(frames) {
        val reader = QRCodeReader()
        while (isActive) {
            val text = withContext(Dispatchers.Default) { frames.next()?.let { decode(reader, it) } }
            if (text != null) currentOnScanned(text)
            delay(FRAME_INTERVAL_MS)
        }
    }
    // The viewfinder: the frame the code has to sit in.
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .size(260.dp)
                .border(3.dp, Color.White.copy(alpha = 0.85f), RoundedCornerShape(24.dp)),
        )
    }
}

/** The QR's text in [frame], or null when the frame holds none that reads. */
private fun decode(reader: QRCodeReader, frame: LuminanceSource): String? =
    try {
        reader.decode(BinaryBitmap(HybridBinarizer(frame))).text
    } catch (e: ReaderException) {
        null
    } finally {
        reader.reset()
    }
