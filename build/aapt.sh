#!/usr/bin/env bash
# Makes R with Debian's aapt: unpacks every AAR (its classes into the class output), links the app's
# resources with theirs against framework-res.apk, and tells Robolectric where the linked resources are.
set -e
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/weedfirm.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/weedfirm.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.thumbspire.weedfirmRP
PROPS
