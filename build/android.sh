#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources
# into target/aar-res) and runs Debian's aapt to make the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t="$top/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-res" "$t/classes" "$t/generated-sources/r" "$t/test-classes"
packages=(com.peltenix.eframework com.peltenix.ebusinessbase com.peltenix.euercenter com.peltenix.efilmeditcore)
res_args=(-S src/main/res)
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$t/aar-res/$name"
    # aapt v1 does not know <id name="x"/> in values
    find "$t/aar-res/$name" -path '*values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$t/aar-res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# SmartRefreshLayout's classes name the old support library: point them at AndroidX (build/Jetify.java)
[ -d "$t/classes/com/scwang" ] && java "$top/build/Jetify.java" "$t/classes/com/scwang"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$t/resources.ap_" "$top/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
