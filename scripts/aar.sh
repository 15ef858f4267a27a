#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1, merges their classes into $1/classes, and links the
# app's resources with theirs by Debian's aapt against the framework-res.apk $2: R.java for the app
# and for each AAR's package, and the resource package Robolectric reads (target/resources.ap_).
set -euo pipefail
aars=$(cd "$1" && pwd) framework=$2
cd "$(dirname "$0")/.."
rm -rf "$aars/x" "$aars/classes" target/generated-sources/r
mkdir -p "$aars/x" "$aars/classes" target/generated-sources/r
res=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aars/x/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$aars/classes" && jar xf "$j")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads ids only as <item type="id" name="x"/>
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$aars/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
