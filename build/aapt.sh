#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root once the AARs are in target/aars and
# target/test-aars: unpacks each AAR and its classes (to target/classes, target/test-classes),
# makes R for the app and for every AAR with resources, and writes Robolectric's test_config.properties.
set -euo pipefail
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=(-S src/main/res) pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d.part"
        unzip -qo "$d.part/classes.jar" -d "$t/$([[ $d == */test-aars/* ]] && echo test-)classes"
        mv "$d.part" "$d"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/app.ap_"
assets=$PWD/src/main/assets; [ -d "$assets" ] || assets=$t/assets
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$t/app.ap_
android_custom_package=com.renbevia.renbevia
PROPS
