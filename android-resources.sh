#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs Debian's aapt to
# make R for the app and every AAR package, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar/x
res=() pkgs=()
unpack() { # aar, class folder
  local d=$t/aar/x/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
for a in $t/aar/main/*/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*/*.aar; do
  [ -e "$t/aar/main/$(basename "$(dirname "$a")")" ] || { d=$t/aar/x/$(basename "$a" .aar); [ -d "$d" ] || { unzip -qo "$a" -d "$d"; unzip -qo "$d/classes.jar" -d $t/test-classes -x 'META-INF/*'; }; }
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -J $t/generated-sources/r -F $t/profitly.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/profitly.apk
android_custom_package=com.garbetra.profitly.android
P
