#!/bin/sh
# Unpacks the AARs, links the Android resources with aapt2, compiles R and writes Robolectric's test config.
set -e
out=target/android
rm -rf "$out" target/r
mkdir -p "$out" target/classes target/r target/test-classes/com/android/tools
packages=""
zips=""
for aar in target/dependency/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        zips="$zips -R $dir/res.zip"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="${packages:+$packages:}$pkg"
    fi
done
aapt2 compile --dir src/main/res -o "$out/app.zip"
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay --warn-manifest-validation \
    --extra-packages "$packages" --java target/r $zips -R "$out/app.zip"
javac -nowarn -d target/classes $(find target/r -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$(pwd)/target/resources.ap_
android_custom_package=com.valnoto.fangshangov
PROPS
