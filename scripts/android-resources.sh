#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR dependencies that Maven copied to target/aars,
# puts their classes on the class path (target/classes), runs Debian's aapt over the app's and the
# libraries' resources to make R.java for the app and each library package plus the resource apk,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/classes/com/android/tools
res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $T/classes; done
    if [ -d "$dir/res" ]; then
      # Forms that aapt 1 refuses: format= on android: attrs, <id name=…/>, forward "@id/, and
      # android:lStar (API 31, unknown to the framework-res here), which becomes an app attribute
      # under a name that keeps androidx.core's R field ColorStateListItem_android_lStar.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g; s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorreria.colorchart
PROPS
