#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class paths and runs Debian's aapt over the app's and the
# AARs' resources: it generates every R class (one set of ids) and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes/com/android/tools
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
res_args=(-S src/main/res -S stubs/res)
packages=in.selriren.base:com.github.aakira.expandablelayout
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        mkdir -p "$dir" $T/aar-classes/main $T/aar-classes/test
        unzip -qo "$aar" -d "$dir"
        case "$name" in androidx.test.*) out=$T/aar-classes/test ;; *) out=$T/aar-classes/main ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages="$packages:$pkg"
    fi
done
cp -r $T/aar-classes/main/. $T/classes/
cp -r $T/aar-classes/test/. $T/test-classes/
aapt package -f -m -M src/main/AndroidManifest.xml -A src/main/assets "${res_args[@]}" --auto-add-overlay \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --no-version-vectors
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.selriren.jupiter
PROPS
