package com.dalbenia.mobile.designsystem.components.orb.internal

/**
 * AGSL (Android Graphics Shading Language) del efecto "Voice Orb": hebras onduladas dentro de un orbe de vidrio.
 *
 * El modo light usa una tinta de color que se compone premultiplicada sobre el fondo claro; el modo dark, luz aditiva sobre negro.
 */
internal val VOICE_ORB_SHADER = """
uniform float2 iResolution;
uniform float iTime;
uniform float uReveal;
uniform float uAmplitude;
uniform float3 uColor1;
uniform float3 uColor2;
uniform float3 uColor3;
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
uniform float uLightMode; // 0 = oscuro (luz aditiva); 1 = light (tinta de color profunda sobre claro)
uniform float uEnergy;    // 0..1: cuánto habla el modelo (en light sube el color al hablar)

const float PI = 3.14159265;

// Sheen iridiscente (nácar) para el rim en light: el hue cambia con el ángulo.
float3 iridescent(float k) {
    return 0.5 + 0.5 * cos(6.2831853 * (float3(0.0, 0.33, 0.66) + k));
}

// Paleta de 3 colores (evita el array de uniforms del original).
float3 palette3(float t) {
    t = fract(t);
    float scaled = t * 3.0;
    float idx = floor(scaled);
    float blend = fract(scaled);
    float3 c0; float3 c1;
    if (idx < 0.5) { c0 = uColor1; c1 = uColor2; }
    else if (idx < 1.5) { c0 = uColor2; c1 = uColor3; }
    else { c0 = uColor3; c1 = uColor1; }
    return mix(c0, c1, blend);
}

// Las hebras onduladas (el FRAG de Strands, como función de la UV). Devuelve rgb = color, a = cobertura.
float4 strandsColor(float2 uv) {
    uv /= max(uScale, 0.0001);
    float e = 0.06 + uIntensity * 0.94;
    float env = pow(max(cos(uv.x * PI * 1.3), 0.0), uTaper);
    float3 col = float3(0.0);
    for (int i = 0; i < 12; i++) {
        if (float(i) >= uStrandCount) break;
        float fi = float(i);
        float ph = fi * 1.7 * uSpread;
        float freq = (2.0 + fi * 0.35) * uWaviness;
        float spd = 1.4 + fi * 1.2;
        float tt = iTime * uSpeed; // iTime = fase integrada en Kotlin (siempre creciente; la energía la ACELERA)
        float w = sin(uv.x * freq + tt * spd + ph) * 0.60
                + sin(uv.x * freq * 1.1 - tt * spd * 0.7 + ph * 1.7) * 0.40;
        float amp = (0.1 + 0.02 * e) * env * uAmplitude; // onda constante y linda (la reactividad es la VELOCIDAD)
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
        // DARK — idéntico al original: aditivo tonemapeado; alpha = brillo (canal máximo).
        float3 c = 1.0 - exp(-col * uGlow);
        float gray = dot(c, float3(0.2126, 0.7152, 0.0722));
        c = max(mix(float3(gray), c, uSaturation), 0.0);
        return float4(c, max(c.r, max(c.g, c.b)));
    }
    // LIGHT — tinte CLARO luma-aware (ningún tono oscuro) + núcleo LUMINOSO (resplandor). Paleta de marca.
    float inten = 1.0 - exp(-dot(col, float3(0.3333)) * uGlow);
    float mx = max(col.r, max(col.g, col.b));
    float3 hue = col / max(mx, 1e-4);              // hue puro (la marca fija el tono)
    float lu = dot(hue, float3(0.2126, 0.7152, 0.0722));
    float tintAmt = (0.16 + (1.0 - lu) * 0.30) * (1.0 - uEnergy * 0.30); // al hablar: menos blanco → MÁS color
    float3 base = mix(hue, float3(1.0), tintAmt);                 // tinte claro luma-aware (ningún tono oscuro)
    float core = smoothstep(0.5, 1.0, inten);
    float3 lit = mix(base, float3(1.0), core * 0.5);              // núcleo brillante = resplandor
    return float4(lit, inten);
}

half4 main(float2 fragCoord) {
    float2 p = (fragCoord - 0.5 * iResolution) / iResolution.y;
    p.y = -p.y; // Skia va Y-abajo → lo paso a Y-arriba (matchea el visual web)
    float d = length(p);
    float r = uRadius;
    float edge = 1.5 / iResolution.y; // reemplaza fwidth (no soportado en SkSL)
    float mask = 1.0 - smoothstep(r - edge, r + edge, d);
    if (mask <= 0.0) { return half4(0.0); }

    float z = sqrt(max(r * r - d * d, 0.0)) / r;
    float nd = d / r;
    float2 dir = d > 0.0 ? p / d : float2(0.0);
    float lens = smoothstep(0.85, 1.0, nd) * pow(nd, 6.0);
    float2 offset = -dir * lens * uRefraction * 0.15;
    float2 disp = -dir * lens * uDispersion * 0.012;

    // "Escena" = las hebras en la UV refractada. Dispersión cromática (3 muestras) SOLO cerca del rim
    // (donde el vidrio refracta y se nota); en el interior 1 muestra. Ahora rgb = color, a = cobertura.
    float3 lightRGB; float lightA;
    if (lens > 0.02) {
        float4 sr = strandsColor(p + offset - disp);
        float4 sg = strandsColor(p + offset);
        float4 sb = strandsColor(p + offset + disp);
        lightRGB = float3(sr.r, sg.g, sb.b);
        lightA = sg.a;
    } else {
        float4 s = strandsColor(p + offset);
        lightRGB = s.rgb;
        lightA = s.a;
    }
    lightA *= uReveal; // el reveal escala la COBERTURA, no el color (si no, en light el color sale oscurecido al aparecer)

    float fres = pow(1.0 - z, 3.0);
    float2 lightDir = normalize(float2(-0.55, 0.6));
    float spec = pow(max(dot(p / max(r, 1e-4), lightDir), 0.0), 6.0);
    spec *= smoothstep(r, r * 0.55, d);

    if (uLightMode < 0.5) {
        // DARK — idéntico al original (luz aditiva sobre negro). El reveal fade-in va aquí (aditivo desde negro).
        float3 rim = float3(1.0) * fres * 0.18;
        float3 emissive = lightRGB * uReveal + rim + float3(spec) * 0.4;
        float emissiveA = clamp(max(max(emissive.r, emissive.g), emissive.b), 0.0, 1.0);
        float bodyA = 0.05 + fres * 0.05;
        float outA = emissiveA + bodyA * (1.0 - emissiveA);
        float3 outRGB = emissive;
        outRGB *= mask;
        outA *= mask * uOpacity;
        return half4(half3(outRGB) * half(outA), half(outA)); // premultiplicado (como Aurora)
    }

    // LIGHT — vidrio claro + hebras (héroe) con RESPLANDOR (bloom) + aro FINO con shimmer ANGULAR (sin anillos).
    float ang = atan(p.y, p.x) * 0.15915494 + 0.5;                // 1/(2π): hue ALREDEDOR del aro (no radial → sin anillos concéntricos)
    float3 iriRaw = iridescent(ang + iTime * 0.04);
    float ig = dot(iriRaw, float3(0.3333));
    float3 iri = clamp(mix(float3(ig), iriRaw, 1.2), 0.0, 1.0);
    float3 cRim = mix(float3(1.0), iri, 0.45);                    // aro brillante con shimmer angular (tipo pompa de jabón)
    float rimBand = smoothstep(0.90, 1.0, nd); rimBand *= rimBand;
    float aRim = rimBand * 0.6;
    float3 cGlass = float3(0.78, 0.80, 0.90); float aGlass = smoothstep(0.40, 1.0, nd) * 0.07; // volumen de vidrio sutil → esfera 3D al iniciar
    float aInk = clamp(lightA, 0.0, 1.0);                         // hebras de color (héroe)
    float aBloom = pow(aInk, 0.7) * 0.22;                         // halo ceñido = resplandor NÍTIDO (no borroso)
    float aSpec = spec * 0.4;                                     // glint glossy
    float wsum = aInk + aBloom + aRim + aGlass + aSpec;
    float3 C = (lightRGB * aInk + lightRGB * aBloom + cRim * aRim + cGlass * aGlass + float3(1.0) * aSpec) / max(wsum, 1e-4);
    float outA = clamp(wsum, 0.0, 1.0) * mask * uOpacity;
    return half4(half3(C) * half(outA), half(outA)); // premultiplicado
}
""".trimIndent()
