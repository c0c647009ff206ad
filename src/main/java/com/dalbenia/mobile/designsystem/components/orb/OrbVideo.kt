package com.dalbenia.mobile.designsystem.components.orb

import solmelia.core.designsystem.generated.resources.Res
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Shared by every OrbVideo; only a successful read is stored, so a failed load is retried next
 * time.
 */
private var orbBytesCache: ByteArray? = null

/**
 * Vídeo do orbe. Lê os bytes de `composeResources/files/orbe.mp4` (via
 * `Res.readBytes`) e delega o player nativo por plataforma. `multiplyColor`
 * é a cor repassada ao player pra tintura do frame.
 */
@Composable
fun OrbVideo(
    multiplyColor: Color,
    modifier: Modifier = Modifier,
) {
    // Seeding from the cache lets later orbs show the video on the first frame without another
    // read.
    val bytes by produceState<ByteArray?>(initialValue = orbBytesCache) {
        if (value != null) return@produceState
        // Any read failure becomes null, which renders an empty Box.
        val loaded = runCatching { Res.readBytes("files/orbe.mp4") }.getOrNull()
        if (loaded != null) orbBytesCache = loaded
        value = loaded
    }
    val resolved = bytes
    if (resolved == null) {
        // Arquivo não encontrado/empty — not crasha, retorna vazio.
        Box(modifier)
    } else {
        OrbVideoSurface(resolved, multiplyColor, modifier)
    }
}
