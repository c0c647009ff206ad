#!/bin/bash
# Compiles the app's resources together with every AAR's res/ into one resources package (aapt v1),
# and writes R.java for the app package and for every library package that has resources.
#   build-res.sh <dir holding the AARs (any depth)> <AndroidManifest.xml> <app res dir> <out dir> <app assets dir>
# Out: <out>/resources.ap_ (what Robolectric loads), <out>/r/**/R.java, <out>/libs/<aar>/ (extracted res).
set -euo pipefail
AARS=$1 MANIFEST=$2 RES=$3 OUT=$4 ASSETS=$5
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/libs"
S=(); PKGS=()
while IFS= read -r aar; do
  d="$OUT/libs/$(basename "$aar" .aar)"
  mkdir -p "$d"
  # unzip exits 11 when a named entry is missing (most AARs have no res/): not an error here
  unzip -qo "$aar" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]
  [ -d "$d/res" ] && S+=(-S "$d/res")
  # an R class only for libraries that have resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$AARS" -name '*.aar' | sort)
# aapt v1 predates two things the AARs use:
#  - the <id name="x"/> shorthand (aapt2 only): rewrite to <item name="x" type="id"/>
#  - android:lStar (API 31) in androidx.core's <declare-styleable name="ColorStateListItem">: the
#    framework-res.apk that Debian ships is API 29, so drop that one entry
find "$OUT/libs" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
# -S order = priority: the app's res first, then the libraries (--auto-add-overlay adds what only they define)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${S[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$OUT/r" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
echo "build-res: $(( ${#S[@]} / 2 )) library res dirs, $(find "$OUT/r" -name R.java | wc -l) R classes, $(stat -c %s "$OUT/resources.ap_") bytes resources.ap_"
# the tree keeps its own com.dalbenia.mobile.R (ids pinned by res/values/public.xml): drop aapt's copy
rm -f "$OUT/r/com/dalbenia/mobile/R.java"
