#!/bin/bash
# Unpacks the aar libraries (classes into target/classes, res for aapt) and has aapt make R and the resource apk.
set -e
cd "$(dirname "$0")/.."
res="-S src/main/res"
pkgs=""
mkdir -p target/classes target/generated-sources/r
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $res \
  --extra-packages "${pkgs#:}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_
