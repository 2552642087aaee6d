#!/bin/bash
# Runs at generate-sources (pom.xml): unpacks the AARs and the apklib that Maven copied to
# target/aars, puts their classes where javac and the tests see them, makes R for the app and
# every library with aapt, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf "$t/aar" "$t/apklib" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

packages=()
resdirs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    dest="$t/classes"
    case "$name" in androidx.test.*) dest="$t/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>&1 | grep -v 'excluded filename not matched' || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        resdirs+=(-S "$dir/res")
    fi
done

for apklib in "$t"/aars/*.apklib; do
    unzip -qo "$apklib" -d "$t/apklib"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/apklib/AndroidManifest.xml" | head -1)")
    resdirs+=(-S "$t/apklib/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.dorrivex.NuanTalk
android_merged_assets=$base/src/main/assets
PROPS
