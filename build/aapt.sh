#!/usr/bin/env bash
# Makes R.java (one per package: the app's, the library package's and each AAR's with resources)
# and the resource apk that Robolectric reads, from src/main/res and the unpacked AARs' res/.
# First it unpacks each AAR (and apklib) that Maven copied to TARGET_DIR/aar-files into AAR_DIR/<name>,
# and each AAR's classes.jar into TARGET_DIR/classes (androidx.test's monitor stays for the tests alone).
# Called by the Maven build (generate-sources): aapt.sh AAR_DIR GEN_DIR TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
aar_dir=$1 gen=$2 target=$3 framework=$4
for f in "$target"/aar-files/*; do
  name=$(basename "$f"); name=${name%-*}
  [ -d "$aar_dir/$name" ] && continue
  mkdir -p "$aar_dir/$name"
  unzip -q -o "$f" -d "$aar_dir/$name"
  if [ -f "$aar_dir/$name/classes.jar" ] && [ "$name" != androidx.test.monitor ]; then
    unzip -q -o "$aar_dir/$name/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]  # 11: an empty classes.jar
  fi
done
res_args=(-S src/main/res)
packages=fr.ixsator.android_v2
for d in "$aar_dir"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  res_args+=(-S "$d/res")
  packages="$packages:$pkg"
done
mkdir -p "$gen" "$target/test-classes/com/android/tools" src/main/assets src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=fr.ixsator.android_v2.busetang
PROPS
