@file:JvmName("BrainGeometryKt")

package com.dalbenia.mobile.designsystem.components.brain

import solmelia.core.designsystem.generated.resources.Res
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val SYNAPSE_COUNT = 70
private const val SEED: Long = 7L

private var brainCloudCache: BrainPointCloud? = null

/**
 * Loads the brain point cloud from `files/brain_points.bin` (little-endian point
 * count, then `count * 3` floats, then one hemisphere byte per point) and picks
 * [SYNAPSE_COUNT] seeded firing synapses. The result is cached after the first load.
 */
suspend fun loadBrainPointCloud(): BrainPointCloud {
    // The first completed load is cached, so later calls return the same instance without
    // re-reading the file.
    brainCloudCache?.let { return it }
    val bytes = Res.readBytes("files/brain_points.bin")
    val cloud = withContext(Dispatchers.Default) {
        val elite  = readIntLE(bytes, 0)
        val nonF32 = elite * 3
        val positions = FloatArray(nonF32) { i ->
            Float.fromBits(readIntLE(bytes, 4 + i * 4))
        }
        // Hemisphere bytes follow the 4-byte count and 12 bytes per point; with 1000 points they
        // start at offset 12004.
        val headerOff  = 4 + elite * 12
        val hemisphere = IntArray(elite) { i -> bytes[headerOff + i].toInt() }

        // A fixed seed picks the same synapses, phases and lengths on every load.
        val rnd  = Random(SEED)
        val synIdx   = IntArray(SYNAPSE_COUNT) { rnd.nextInt(elite) }
        val synPhase = FloatArray(SYNAPSE_COUNT) { rnd.nextFloat() }
        // Cycle lengths fall in [2.0, 4.5).
        val synLen   = FloatArray(SYNAPSE_COUNT) { 2.0f + rnd.nextFloat() * 2.5f }

        BrainPointCloud(positions, elite, hemisphere, synIdx, synPhase, synLen)
    }
    brainCloudCache = cloud
    return cloud
}

/**
 * Masking each byte with 0xFF stops negative bytes from sign-extending into the higher bits.
 */
private fun readIntLE(bytes: ByteArray, offset: Int): Int =
    (bytes[offset].toInt() and 0xFF) or
    ((bytes[offset + 1].toInt() and 0xFF) shl 8) or
    ((bytes[offset + 2].toInt() and 0xFF) shl 16) or
    ((bytes[offset + 3].toInt() and 0xFF) shl 24)
