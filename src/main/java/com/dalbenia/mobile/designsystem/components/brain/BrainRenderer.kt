package com.dalbenia.mobile.designsystem.components.brain

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Stateless 3D-to-screen projection — pure, allocation-free per-call (caller
 * provides the [Projected] sink).
 *
 * Camera sits on +Z looking toward origin; +Y up. Yaw rotates around Y axis;
 * pitch rotates around X axis (applied after yaw).
 */
object BrainRenderer {

    private const val CAMERA_Z = 2.8f
    private const val FOV      = 0.61f
    /**
     * With FOV 0.61 rad, FOCAL is 1 / tan(0.305), about 3.18.
     */
    private val FOCAL = 1f / tan(FOV / 2f).let { it }

    class Projected {
        var x:    Float = 0f
        var y:    Float = 0f
        var z:    Float = 0f
        var persp: Float = 0f
    }

    /** Projects a single (px, py, pz) coordinate to screen space, in-place. */
    fun project(
        px: Float, py: Float, pz: Float,
        yaw: Float, pitch: Float, scale: Float,
        cx: Float, cy: Float, renderRadius: Float,
        out: Projected,
    ) {
        val cosY = cos(yaw);   val sinY = sin(yaw)
        // Yaw rotates about the Y axis. y is unchanged, and pitch is applied to this result.
        val x1 =  px * cosY + pz * sinY
        val y1 =  py
        val z1 = -px * sinY + pz * cosY

        val cosX = cos(pitch); val sinX = sin(pitch)
        val x2 = x1
        val y2 = y1 * cosX - z1 * sinX
        val z2 = y1 * sinX + z1 * cosX

        // Larger z2 is nearer the camera and gives a bigger factor. The origin gives about 3.18 /
        // 2.8 ≈ 1.14.
        val persp = FOCAL / (CAMERA_Z - z2)
        out.x     = cx + x2 * persp * renderRadius * scale
        out.y     = cy - y2 * persp * renderRadius * scale   // flip Y for canvas
        out.z     = z2
        out.persp = persp
    }

    /** Perspective factor at the origin. */
    val perspAtCenter: Float
        get() = FOCAL / CAMERA_Z
}
