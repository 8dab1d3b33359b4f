#!/bin/bash
# Unpacks the AARs (their classes go into the class folder, so that javac and the tests see them)
# and runs aapt over the app's resources and the AARs': R classes and the .ap_ that Robolectric loads.
# Usage: aapt.sh AAR_DIR GEN_DIR APK CLASSES_DIR FRAMEWORK_RES
set -e
AARS=$1; GEN=$2; APK=$3; CLASSES=$4; FW=$5
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RES=(-S "$ROOT/src/main/res")
PKGS=org.welnodex
mkdir -p "$GEN" "$CLASSES"
for aar in "$AARS"/*.aar; do
  d="${aar%.aar}"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLASSES" && unzip -qo "$j")
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -M "$ROOT/src/main/AndroidManifest.xml" \
  "${RES[@]}" -I "$FW" -J "$GEN" -F "$APK"
