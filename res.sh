#!/bin/bash
# Unzips each AAR's classes into target/classes and links all resources and assets with Debian's aapt (run by Maven).
set -e
cd "$(dirname "$0")"
rm -rf target/assets; mkdir -p target/classes target/generated-sources/r target/assets
res=(); pk=()
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d" 'classes.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
  [ -d "$d/assets" ] && cp -r "$d/assets/." target/assets
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A target/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
