package com.dalbenia.mobile.designsystem.components.brain

/**
 * positions has three floats per point, and every synapse index lies in 0 until count.
 */
class BrainPointCloud(
    /** `count * 3` packed (x, y, z). */
    val positions: FloatArray,
    val count: Int,
    /** One hemisphere id per point. */
    val hemisphere: IntArray,
    // 70 firing-synapse channels (parallel arrays, indexed by synapse id):
    val synapseIndices: IntArray,
    val synapsePhase:   FloatArray,
    val synapseCycleLen: FloatArray,
)
