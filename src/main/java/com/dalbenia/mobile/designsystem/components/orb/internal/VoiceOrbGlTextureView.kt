/*
 * Draws an animated orb into a transparent TextureView with OpenGL ES 2.0, on a background thread
 * that owns its own EGL context. The caller pushes time, reveal and a VoiceOrbParams snapshot
 * through update into volatile fields. The render thread reads them once per loop pass, uploads
 * them as shader uniforms, draws one triangle that covers the screen, swaps buffers and sleeps
 * FRAME_MS. The surface listener callbacks drive the thread's lifecycle: an available surface
 * starts a thread with the initial size, size changes are forwarded to it, and a destroyed surface
 * stops it and waits briefly. Until update has been called, each frame is only cleared to
 * transparent.
 */
package com.dalbenia.mobile.designsystem.components.orb.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.TextureView
import androidx.compose.ui.graphics.Color
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renders the voice orb's strand shader on a dedicated GL thread, in two looks:
 *
 * - **dark** (`uLightMode < 0.5`): an emissive ball with a faint Fresnel rim
 *   and a fixed top-left specular highlight.
 * - **light**: a see-through glass ball with a bloom around the strands and an
 *   iridescent rim band that sweeps around the orb over time.
 *
 * The shader works in `p = (fragCoord − 0.5·iResolution) / iResolution.y`
 * (vertically-centred, y-up, aspect-preserved).
 * The canvas is transparent; the surrounding scene provides the backdrop.
 */
@SuppressLint("ViewConstructor")
internal class VoiceOrbGlTextureView(context: Context) :
    TextureView(context),
    TextureView.SurfaceTextureListener {

    /**
     * Written by the caller and read by the render thread; volatile makes each write visible
     * across threads, but the three fields are written and read one by one, so a frame can combine
     * values from two consecutive update calls.
     */
    @Volatile private var iTime: Float = 0f
    @Volatile private var uReveal: Float = 0f
    /**
     * Stays null until the first update; while it is null the render loop clears the frame and
     * draws nothing.
     */
    @Volatile private var p: VoiceOrbParams? = null

    /**
     * The thread serving the current surface; null before a surface exists and after it is
     * destroyed.
     */
    private var thread: RenderThread? = null

    init {
        // A non-opaque TextureView is composited with alpha, so the transparent pixels the loop
        // clears to let the content behind the view show through.
        isOpaque = false
        // The view listens to its own SurfaceTexture, so the render thread's lifetime follows the
        // surface's lifetime.
        surfaceTextureListener = this
    }

    /** Sets the time, reveal and parameters the render thread uses for its next frame. */
    fun update(
        timeSeconds: Float,
        reveal: Float,
        params: VoiceOrbParams,
    ) {
        // Nothing is drawn here; the render loop picks the new values up on its next pass, within
        // roughly one FRAME_MS sleep plus draw time.
        iTime = timeSeconds
        uReveal = reveal
        p = params
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // A new thread is created for each surface. setSize runs before start so that run's
        // setDefaultBufferSize sees the real dimensions, not the 1×1 defaults.
        val t = RenderThread(surface)
        t.setSize(width, height)
        t.start()
        thread = t
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Only w and h change here; the viewport and iResolution follow on the next pass, while
        // setDefaultBufferSize is called only once, at the start of run.
        thread?.setSize(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Blocks the calling thread for at most 500 ms; returning true lets TextureView release
        // the SurfaceTexture itself.
        thread?.finishAndWait()
        thread = null
        return true
    }

    /**
     * Frames are driven by the render loop, so nothing is needed per update.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    /** Owns one EGL/GL context on its own thread; no-ops if EGL is unavailable. */
    private inner class RenderThread(private val surface: SurfaceTexture) : Thread("voiceorb-gl") {
        /**
         * Cleared from the caller's thread and checked once per loop pass, so the loop may finish
         * the frame and sleep it is in before it stops.
         */
        @Volatile private var running = true
        /**
         * Kept at 1 or more, so the viewport is never empty and the shader's division by
         * iResolution.y never divides by zero.
         */
        @Volatile private var w = 1
        @Volatile private var h = 1

        /**
         * These handles are used only on this thread; the EGL_NO_* sentinels tell releaseEgl which
         * objects were created.
         */
        private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
        private var context: EGLContext = EGL14.EGL_NO_CONTEXT
        private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE

        fun setSize(width: Int, height: Int) {
            w = width.coerceAtLeast(1)
            h = height.coerceAtLeast(1)
        }

        /**
         * Does not interrupt the thread, so it stops only after its current frame and sleep. If it
         * takes longer than 500 ms, this returns anyway, and an interrupt of the caller ends the
         * wait early.
         */
        fun finishAndWait() {
            running = false
            try {
                join(500)
            } catch (_: InterruptedException) {
            }
        }

        override fun run() {
            // The producer buffer size must be set before the window surface is created from this
            // SurfaceTexture.
            surface.setDefaultBufferSize(w, h)
            // initEgl can fail partway through, so releaseEgl tears down whatever part was
            // created.
            if (!initEgl()) {
                releaseEgl()
                return
            }
            // Compiling and linking need a current context, so this has to come after initEgl.
            val program = buildProgram()
            if (program == 0) {
                releaseEgl()
                return
            }
            // One oversized triangle that covers the whole viewport.
            val vbuf = ByteBuffer.allocateDirect(3 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(floatArrayOf(-1f, -1f, 3f, -1f, -1f, 3f))
                .also { it.position(0) }
            // The triangle's vertices (-1,-1), (3,-1) and (-1,3) put its long edge on x+y=2, which
            // passes through the corner (1,1), so the whole clip square [-1,1]² lies inside it.
            val aPos = GLES20.glGetAttribLocation(program, "position")
            // Uniform locations are looked up once, after linking; a name the shader does not use
            // returns -1, and GL ignores glUniform calls with location -1.
            val u = Uniforms(program)

            // The program, blending and vertex pointer are set once, because nothing else uses
            // this context between frames.
            GLES20.glUseProgram(program)
            // Premultiplied-alpha blending.
            GLES20.glEnable(GLES20.GL_BLEND)
            // The fragment shader writes colour already multiplied by alpha (vec4(C*outA, outA)),
            // so the source factor is ONE rather than SRC_ALPHA.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            GLES20.glEnableVertexAttribArray(aPos)
            // Points at a client-side buffer; vbuf is a local of run, so it stays reachable for as
            // long as the loop draws from it.
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, vbuf)

            while (running) {
                // Copied into locals so the viewport and iResolution use the same size in one
                // frame even if setSize runs at the same time.
                val params = p
                val width = w
                val height = h
                GLES20.glViewport(0, 0, width, height)
                // Every frame is cleared to fully transparent before the draw that the params
                // check allows.
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                if (params != null) {
                    GLES20.glUniform2f(u.res, width.toFloat(), height.toFloat())
                    GLES20.glUniform1f(u.time, iTime)
                    // Reveal scales the strand alpha, and in dark mode the strand colour too; the
                    // light-mode rim, glass and specular terms are not scaled, so at reveal 0 the
                    // empty glass ball still shows.
                    GLES20.glUniform1f(u.reveal, uReveal)
                    GLES20.glUniform1f(u.amplitude, params.amplitude)
                    // Each colour is sent as its red, green and blue float components, with no
                    // alpha.
                    GLES20.glUniform3f(u.color1, params.color1.red, params.color1.green, params.color1.blue)
                    GLES20.glUniform3f(u.color2, params.color2.red, params.color2.green, params.color2.blue)
                    GLES20.glUniform3f(u.color3, params.color3.red, params.color3.green, params.color3.blue)
                    // The shader loop stops at the first i with i ≥ uStrandCount and never runs
                    // more than 12 times; for example, 4.5 draws strands 0 to 4. Each strand's hue
                    // also starts at i/uStrandCount.
                    GLES20.glUniform1f(u.strandCount, params.strandCount)
                    GLES20.glUniform1f(u.speed, params.speed)
                    GLES20.glUniform1f(u.waviness, params.waviness)
                    GLES20.glUniform1f(u.thickness, params.thickness)
                    GLES20.glUniform1f(u.glow, params.glow)
                    GLES20.glUniform1f(u.taper, params.taper)
                    GLES20.glUniform1f(u.spread, params.spread)
                    GLES20.glUniform1f(u.hueShift, params.hueShift)
                    // The shader maps intensity to e = 0.06 + 0.94·intensity, so at 0 the strands
                    // still have a small thickness and amplitude.
                    GLES20.glUniform1f(u.intensity, params.intensity)
                    // Applied last, after the disc mask, as a plain multiplier on the output
                    // alpha.
                    GLES20.glUniform1f(u.opacity, params.opacity)
                    // Strand coordinates are divided by scale (kept at 0.0001 or more), so a
                    // larger value stretches the strands.
                    GLES20.glUniform1f(u.scale, params.scale)
                    GLES20.glUniform1f(u.saturation, params.saturation)
                    // Refraction and dispersion act only near the rim, through lens =
                    // smoothstep(0.85,1,nd)·nd⁶. At nd = 0.9 that is about 0.259 × 0.531 ≈ 0.138,
                    // which is above 0.02, so three shifted samples are taken.
                    GLES20.glUniform1f(u.refraction, params.refraction)
                    GLES20.glUniform1f(u.dispersion, params.dispersion)
                    // Measured in units of view height; the disc edge fades over ±1.5/height, so
                    // at height 300 and radius 0.4 it fades between 0.395 and 0.405.
                    GLES20.glUniform1f(u.radius, params.radius)
                    // The shader treats values below 0.5 as dark mode and any other value as light
                    // mode.
                    GLES20.glUniform1f(u.lightMode, params.lightMode)
                    // Used only in light mode, where it reduces the white tint on the strands by
                    // up to 30%.
                    GLES20.glUniform1f(u.energy, params.energy)
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3)
                }
                // A failed swap, such as one on a lost surface, ends the loop and goes on to
                // cleanup.
                if (!EGL14.eglSwapBuffers(display, eglSurface)) break
                try {
                    // The sleep does not account for draw time, so each frame takes draw time plus
                    // 22 ms, which caps the rate at about 45 frames per second.
                    sleep(FRAME_MS)
                } catch (_: InterruptedException) {
                    break
                }
            }
            // The program is deleted while the context is still current, before releaseEgl unbinds
            // it.
            GLES20.glDeleteProgram(program)
            releaseEgl()
        }

        /**
         * Returns false at the first failing step; the fields then keep whatever was already
         * created, for releaseEgl to destroy.
         */
        private fun initEgl(): Boolean {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (display == EGL14.EGL_NO_DISPLAY) return false
            val version = IntArray(2)
            // Writes the major and minor version into version[0] and version[1]; neither value is
            // used later.
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) return false

            // An 8-bit alpha channel is requested because the view is transparent and blending
            // depends on per-pixel alpha.
            val configAttribs = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE,
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Asks for at most one matching config and uses it; zero matches counts as failure.
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) ||
                numConfigs[0] == 0
            ) {
                return false
            }
            val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
            if (context == EGL14.EGL_NO_CONTEXT) return false

            // Creates the window surface on the TextureView's SurfaceTexture, so swapped frames
            // appear in the view.
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
            if (eglSurface == EGL14.EGL_NO_SURFACE) return false

            // Binds the context to this thread; every GLES20 call in run depends on this.
            return EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
        }

        /**
         * Resets every handle to its sentinel, so it copes with a partial initEgl and does nothing
         * on a second call.
         */
        private fun releaseEgl() {
            if (display != EGL14.EGL_NO_DISPLAY) {
                // Unbinds first, so the surface and context are no longer current when they are
                // destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, eglSurface)
                if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
                EGL14.eglTerminate(display)
            }
            display = EGL14.EGL_NO_DISPLAY
            context = EGL14.EGL_NO_CONTEXT
            eglSurface = EGL14.EGL_NO_SURFACE
        }
    }

    /**
     * Runs on the render thread with the context current, and returns 0 if either compile or the
     * link fails.
     */
    private fun buildProgram(): Int {
        val vs = compile(GLES20.GL_VERTEX_SHADER, VERT)
        val fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAG)
        if (vs == 0 || fs == 0) return 0
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vs)
        GLES20.glAttachShader(program, fs)
        GLES20.glLinkProgram(program)
        val linkStatus = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
        // Flagging the shaders for deletion does not free them while they are still attached to
        // the linked program.
        GLES20.glDeleteShader(vs)
        GLES20.glDeleteShader(fs)
        return if (linkStatus[0] == 0) 0 else program
    }

    /**
     * Returns 0 and deletes the shader if compiling fails; the info log is not read.
     */
    private fun compile(type: Int, src: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, src)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * All locations are read in the constructor, so it must be created after the program has
     * linked.
     */
    private class Uniforms(program: Int) {
        val res = loc(program, "iResolution")
        val time = loc(program, "iTime")
        val reveal = loc(program, "uReveal")
        val amplitude = loc(program, "uAmplitude")
        val color1 = loc(program, "uColor1")
        val color2 = loc(program, "uColor2")
        val color3 = loc(program, "uColor3")
        val strandCount = loc(program, "uStrandCount")
        val speed = loc(program, "uSpeed")
        val waviness = loc(program, "uWaviness")
        val thickness = loc(program, "uThickness")
        val glow = loc(program, "uGlow")
        val taper = loc(program, "uTaper")
        val spread = loc(program, "uSpread")
        val hueShift = loc(program, "uHueShift")
        val intensity = loc(program, "uIntensity")
        val opacity = loc(program, "uOpacity")
        val scale = loc(program, "uScale")
        val saturation = loc(program, "uSaturation")
        val refraction = loc(program, "uRefraction")
        val dispersion = loc(program, "uDispersion")
        val radius = loc(program, "uRadius")
        val lightMode = loc(program, "uLightMode")
        val energy = loc(program, "uEnergy")

        private companion object {
            fun loc(program: Int, name: String) = GLES20.glGetUniformLocation(program, name)
        }
    }

    private companion object {
        /**
         * The pause between frames in run, in milliseconds.
         */
        private const val FRAME_MS = 22L

        /**
         * Passes each 2D vertex straight through as a clip-space position, with no transform.
         */
        const val VERT = """
            attribute vec2 position;
            void main() { gl_Position = vec4(position, 0.0, 1.0); }
        """

        /**
         * For each pixel inside the disc, strandsColor adds up to 12 glowing sine-wave bands whose
         * colour cycles through the three uniforms. Near the rim it samples three times at shifted
         * positions, one per colour channel. The result is then composited in dark or light mode
         * and written premultiplied. palette3 folds t into [0,1), multiplies by 3 and blends
         * between neighbouring colours; for example, t = 0.5 gives scaled 1.5, idx 1 and blend
         * 0.5, halfway between uColor2 and uColor3.
         */
        const val FRAG = """
            precision highp float;
            uniform vec2 iResolution;
            uniform float iTime;
            uniform float uReveal;
            uniform float uAmplitude;
            uniform vec3 uColor1;
            uniform vec3 uColor2;
            uniform vec3 uColor3;
            uniform float uStrandCount;
            uniform float uSpeed;
            uniform float uWaviness;
            uniform float uThickness;
            uniform float uGlow;
            uniform float uTaper;
            uniform float uSpread;
            uniform float uHueShift;
            uniform float uIntensity;
            uniform float uOpacity;
            uniform float uScale;
            uniform float uSaturation;
            uniform float uRefraction;
            uniform float uDispersion;
            uniform float uRadius;
            uniform float uLightMode;
            uniform float uEnergy;

            const float PI = 3.14159265;

            vec3 iridescent(float k) {
                return 0.5 + 0.5 * cos(6.2831853 * (vec3(0.0, 0.33, 0.66) + k));
            }

            vec3 palette3(float t) {
                t = fract(t);
                float scaled = t * 3.0;
                float idx = floor(scaled);
                float blend = fract(scaled);
                vec3 c0; vec3 c1;
                if (idx < 0.5) { c0 = uColor1; c1 = uColor2; }
                else if (idx < 1.5) { c0 = uColor2; c1 = uColor3; }
                else { c0 = uColor3; c1 = uColor1; }
                return mix(c0, c1, blend);
            }

            vec4 strandsColor(vec2 uv) {
                uv /= max(uScale, 0.0001);
                float e = 0.06 + uIntensity * 0.94;
                float env = pow(max(cos(uv.x * PI * 1.3), 0.0), uTaper);
                vec3 col = vec3(0.0);
                for (int i = 0; i < 12; i++) {
                    if (float(i) >= uStrandCount) break;
                    float fi = float(i);
                    float ph = fi * 1.7 * uSpread;
                    float freq = (2.0 + fi * 0.35) * uWaviness;
                    float spd = 1.4 + fi * 1.2;
                    float tt = iTime * uSpeed;
                    float w = sin(uv.x * freq + tt * spd + ph) * 0.60
                            + sin(uv.x * freq * 1.1 - tt * spd * 0.7 + ph * 1.7) * 0.40;
                    float amp = (0.1 + 0.02 * e) * env * uAmplitude;
                    float y = w * amp;
                    float d = abs(uv.y - y);
                    float thick = (0.001 + 0.05 * e) * (0.35 + env) * uThickness;
                    float g = thick / (d + thick * 0.45);
                    g = g * g;
                    float h = fi / uStrandCount + uv.x * 0.30 + iTime * 0.04 + uHueShift;
                    col += palette3(h) * g * env;
                }
                col *= 0.45 + 0.7 * e;
                if (uLightMode < 0.5) {
                    vec3 c = 1.0 - exp(-col * uGlow);
                    float gray = dot(c, vec3(0.2126, 0.7152, 0.0722));
                    c = max(mix(vec3(gray), c, uSaturation), 0.0);
                    return vec4(c, max(c.r, max(c.g, c.b)));
                }
                float inten = 1.0 - exp(-dot(col, vec3(0.3333)) * uGlow);
                float mx = max(col.r, max(col.g, col.b));
                vec3 hue = col / max(mx, 0.0001);
                float lu = dot(hue, vec3(0.2126, 0.7152, 0.0722));
                float tintAmt = (0.16 + (1.0 - lu) * 0.30) * (1.0 - uEnergy * 0.30);
                vec3 base = mix(hue, vec3(1.0), tintAmt);
                float core = smoothstep(0.5, 1.0, inten);
                vec3 lit = mix(base, vec3(1.0), core * 0.5);
                return vec4(lit, inten);
            }

            void main() {
                vec2 p = (gl_FragCoord.xy - 0.5 * iResolution) / iResolution.y;
                float d = length(p);
                float r = uRadius;
                float edge = 1.5 / iResolution.y;
                float mask = 1.0 - smoothstep(r - edge, r + edge, d);
                if (mask <= 0.0) { gl_FragColor = vec4(0.0); return; }

                float z = sqrt(max(r * r - d * d, 0.0)) / r;
                float nd = d / r;
                vec2 dir = d > 0.0 ? p / d : vec2(0.0);
                float lens = smoothstep(0.85, 1.0, nd) * pow(nd, 6.0);
                vec2 offset = -dir * lens * uRefraction * 0.15;
                vec2 disp = -dir * lens * uDispersion * 0.012;

                vec3 lightRGB; float lightA;
                if (lens > 0.02) {
                    vec4 sr = strandsColor(p + offset - disp);
                    vec4 sg = strandsColor(p + offset);
                    vec4 sb = strandsColor(p + offset + disp);
                    lightRGB = vec3(sr.r, sg.g, sb.b);
                    lightA = sg.a;
                } else {
                    vec4 s = strandsColor(p + offset);
                    lightRGB = s.rgb;
                    lightA = s.a;
                }
                lightA *= uReveal;

                float fres = pow(1.0 - z, 3.0);
                vec2 lightDir = normalize(vec2(-0.55, 0.6));
                float spec = pow(max(dot(p / max(r, 0.0001), lightDir), 0.0), 6.0);
                spec *= smoothstep(r, r * 0.55, d);

                if (uLightMode < 0.5) {
                    vec3 rim = vec3(1.0) * fres * 0.18;
                    vec3 emissive = lightRGB * uReveal + rim + vec3(spec) * 0.4;
                    float emissiveA = clamp(max(max(emissive.r, emissive.g), emissive.b), 0.0, 1.0);
                    float bodyA = 0.05 + fres * 0.05;
                    float outA = emissiveA + bodyA * (1.0 - emissiveA);
                    vec3 outRGB = emissive;
                    outA *= mask * uOpacity;
                    gl_FragColor = vec4(outRGB * outA, outA);
                    return;
                }

                float ang = atan(p.y, p.x) * 0.15915494 + 0.5;
                vec3 iriRaw = iridescent(ang + iTime * 0.04);
                float ig = dot(iriRaw, vec3(0.3333));
                vec3 iri = clamp(mix(vec3(ig), iriRaw, 1.2), 0.0, 1.0);
                vec3 cRim = mix(vec3(1.0), iri, 0.45);
                float rimBand = smoothstep(0.90, 1.0, nd); rimBand *= rimBand;
                float aRim = rimBand * 0.6;
                vec3 cGlass = vec3(0.78, 0.80, 0.90); float aGlass = smoothstep(0.40, 1.0, nd) * 0.07;
                float aInk = clamp(lightA, 0.0, 1.0);
                float aBloom = pow(aInk, 0.7) * 0.22;
                float aSpec = spec * 0.4;
                float wsum = aInk + aBloom + aRim + aGlass + aSpec;
                vec3 C = (lightRGB * aInk + lightRGB * aBloom + cRim * aRim + cGlass * aGlass + vec3(1.0) * aSpec) / max(wsum, 0.0001);
                float outA = clamp(wsum, 0.0, 1.0) * mask * uOpacity;
                gl_FragColor = vec4(C * outA, outA);
            }
        """
    }
}
