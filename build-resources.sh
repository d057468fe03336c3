#!/usr/bin/env bash
# Compiles the app's and every AAR's resources with Debian's aapt, writes R for each package,
# copies the AARs' classes onto the class paths and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/aar-test-classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aar/main/*.aar $t/aar/test/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$PWD/../$(basename "$a")")
done
for a in $t/aar/main/*.aar; do
    d=${a%.aar}
    [ -f "$d/classes.jar" ] && [ ! -f "$t/classes/.$(basename "$d")" ] &&
        (cd $t/classes && jar xf "../../$d/classes.jar" && touch ".$(basename "$d")")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $t/aar/test/*.aar; do
    d=${a%.aar}
    [ -f "$t/aar/main/$(basename "$a")" ] && continue
    [ -f "$d/classes.jar" ] && [ ! -f "$t/aar-test-classes/.$(basename "$d")" ] &&
        (cd $t/aar-test-classes && jar xf "../../$d/classes.jar" && touch ".$(basename "$d")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=camera.mujji.vintage.effect.digital
PROPS
