#!/bin/bash
# The tree is the Android side of a Kotlin Multiplatform project: its `expect` declarations and their
# `actual`s must sit in two fragments of one compile. Writes kotlinc's arguments for that:
# a file that holds an `actual` declaration goes to "android", every other file to "common".
#   kmp-fragments.sh <copied source dir> <out args file>
set -euo pipefail
SRC=$1 OUT=$2
F=()
while IFS= read -r f; do
  if grep -qE '(^|[[:space:]])actual[[:space:]]+((inline|data|enum|sealed|abstract|open|value)[[:space:]]+)*(fun|val|var|class|object|interface|typealias)\b' "$f"
  then F+=("android:$f"); else F+=("common:$f"); fi
done < <(find "$SRC" -name '*.kt' | sort)
{
  echo -Xmulti-platform
  echo -Xfragments=common,android
  echo -Xfragment-refines=android:common
  echo "-Xfragment-sources=$(IFS=,; echo "${F[*]}")"
} > "$OUT"
