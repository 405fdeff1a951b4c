#!/bin/bash
# Unpack AARs, put their classes on the class path, run aapt, write Robolectric's build-system config.
# Args: <project basedir> <build directory>
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

A=$T/aars; GEN=$T/generated-sources/r
rm -rf "$A" "$GEN"; mkdir -p "$A" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
lst() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # build-classpath files have no final newline
lst "$T/aars-main.txt" > "$A/main.lst"
lst "$T/aars-all.txt" | grep -vxF -f "$A/main.lst" > "$A/test.lst" || true

RES=(); PKGS=(); declare -A SEEN=()
unpack() {  # $1 = aar file, $2 = class output dir; prints nothing, fills RES/PKGS
  local aar=$1 out=$2 d
  d=$A/$(echo "$aar" | awk -F/ '{print $(NF-3)"."$(NF-2)"-"$(NF-1)}')   # group-tail.artifact-version
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d "$out" || [ $? -eq 1 ]   # 1 = warning (e.g. an empty classes.jar)
  done
  rm -rf "$out/META-INF"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # aapt1 rejects an enum/flag <attr> declared twice, even identically; androidx.core:1.0.0's res is a
    # byte-identical copy of support-compat:28.0.0's, so link each distinct res tree once (R still made for both).
    local h; h=$(cd "$d/res" && find . -type f -print0 | sort -z | xargs -0 sha1sum | sha1sum | cut -c1-40)
    if [ -z "${SEEN[$h]:-}" ]; then SEEN[$h]=1; RES+=(-S "$d/res"); fi
  fi
}
while read -r f; do unpack "$f" "$T/classes"; done < "$A/main.lst"
while read -r f; do unpack "$f" "$T/test-classes"; done < "$A/test.lst"

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
echo "android-res.sh: $(wc -l < "$A/main.lst") main AARs, $(wc -l < "$A/test.lst") test AARs, R for $APP_PKG + ${#PKGS[@]} library packages"
