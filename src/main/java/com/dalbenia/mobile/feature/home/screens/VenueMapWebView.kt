package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.EventVenue

/**
 * Arma la query del mapa a partir del nombre y la dirección del lugar, y agrega una pista
 * de ciudad/país cuando falta. Si no hay nombre ni dirección, usa `mapsUrl`.
 */
fun buildMapQuery(venue: EventVenue): String {
    val built = buildString {
        if (venue.name.isNotBlank()) append(venue.name)
        if (venue.address.isNotBlank()) {
            // Adds the separator only when a name was appended, e.g. "Hall, Av. Arequipa 100".
            if (isNotEmpty()) append(", ")
            append(venue.address)
        }
    }.trim()
    // mapsUrl is used only when both name and address are blank.
    val base = built.ifBlank { venue.mapsUrl }
    // A blank query is returned without a city hint.
    if (base.isBlank()) return base
    return when {
        // Any text naming "CIP" as a word, in any case, is replaced by this fixed query.
        Regex("\\bCIP\\b", RegexOption.IGNORE_CASE).containsMatchIn(base) ->
            "Colegio de Ingenieros del Perú, San Isidro, Lima, Perú"
        // These are substring checks, so "per" also matches "Perú" and "Peru" and those get no
        // hint.
        !base.contains("lima", ignoreCase = true) &&
            !base.contains("per", ignoreCase = true) -> "$base, Lima, Perú"
        else -> base
    }
}

/** Escapa una cadena para incrustarla como string literal de JavaScript entre comillas dobles dentro de un <script>. */
private fun String.jsEscape(): String =
    replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace("<", "\\u003c")

/**
 * HTML del mapa MapLibre con estilo tipo Google y teselas/fuentes de MapTiler (con [apiKey]).
 * Con coordenadas válidas pone un marcador en ellas; si no, centra en Lima y geocodifica [query]
 * con MapTiler.
 */
fun mapEmbedHtml(lat: Double?, lng: Double?, query: String, apiKey: String): String {
    // (0.0, 0.0) counts as missing coordinates, so the map falls back to geocoding.
    val hasCoords = lat != null && lng != null && !(lat == 0.0 && lng == 0.0)
    // The fallback centre in Lima is kept until geocoding moves the map.
    val centerLat = if (hasCoords) lat!! else -12.0976
    val centerLng = if (hasCoords) lng!! else -77.0378
    // Both values are escaped because they are pasted into JS string literals inside the script.
    val q = query.jsEscape()
    val k = apiKey.jsEscape()

    // This snippet runs inside map.on('load'), so map is defined when it executes.
    val initMap = if (hasCoords) {
        "new maplibregl.Marker({ color: '#EA4335' }).setLngLat([$centerLng, $centerLat]).addTo(map);"
    } else {
        // Sin coordenadas: geocodificar la query y centrar en el primer resultado.
        """
        fetch('https://api.maptiler.com/geocoding/' + encodeURIComponent("$q") + '.json?key=' + KEY + '&limit=1&country=pe')
                .then(function (r) { return r.json(); })
                .then(function (d) {
                  if (d && d.features && d.features[0]) {
                    var c = d.features[0].geometry.coordinates;
                    map.setCenter(c); map.setZoom(17);
                    new maplibregl.Marker({ color: '#EA4335' }).setLngLat(c).addTo(map);
                  }
                }).catch(function () {});
        """.trimIndent()
    }

    return """<!DOCTYPE html><html><head>
<meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1">
<link href="https://unpkg.com/maplibre-gl@4.7.1/dist/maplibre-gl.css" rel="stylesheet"/>
<style>html,body,#map{margin:0;padding:0;height:100%;width:100%;background:#e8eaed}</style>
</head><body>
<div id="map"></div>
<script src="https://unpkg.com/maplibre-gl@4.7.1/dist/maplibre-gl.js"></script>
<script>
  var KEY = "$k";
  var el = document.getElementById('map');
  el.style.height = (window.innerHeight || 240) + 'px'; // height:100% es frágil en WebView
  fetch('https://raw.githubusercontent.com/jpriebe/google-maps-gl-style/master/style.json')
    .then(function (r) { return r.json(); })
    .then(function (style) {
      // Apuntar la fuente vector + fuentes de texto a MapTiler (con la key); look Google del estilo.
      style.sources.openmaptiles = { type: 'vector', url: 'https://api.maptiler.com/tiles/v3/tiles.json?key=' + KEY };
      style.glyphs = 'https://api.maptiler.com/fonts/{fontstack}/{range}.pbf?key=' + KEY;
      // Safe bounds: no se puede panear más allá de Perú; MapLibre da el snap-back elástico (magnético).
      var PERU_BOUNDS = [[-81.6, -18.6], [-68.4, 0.2]]; // [SO, NE] (lng,lat)
      var map = new maplibregl.Map({ container: 'map', style: style, center: [$centerLng, $centerLat], zoom: 17, minZoom: 5, maxBounds: PERU_BOUNDS, attributionControl: false });
      map.addControl(new maplibregl.NavigationControl({ showCompass: false }), 'top-left');
      map.on('load', function () { $initMap map.resize(); });
    })
    .catch(function () {});
</script>
</body></html>"""
}
