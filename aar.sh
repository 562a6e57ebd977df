#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# every AAR to target/aar/<scope>/. Makes the AARs usable by javac and Robolectric:
#  1. classes.jar + libs/*.jar of each AAR -> target/classes (test-scope AARs -> target/test-classes)
#  2. aapt v1: app res + all library res -> target/resources.ap_, plus R.java for the app
#     package and for every library package (from each AAR manifest) -> target/generated-sources/r
#  3. Robolectric's com/android/tools/test_config.properties pointing at the .ap_
set -eu
T=$PWD/target
RES=""; PKGS=""
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  x=$T/aar-x/$(basename "$aar" .aar)
  dest=$T/classes
  if [ "$scope" = test ]; then dest=$T/test-classes; fi
  mkdir -p "$x" "$dest"
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$x/res" ]; then RES="$RES -S $x/res"; fi
  if [ -s "$x/R.txt" ]; then   # the library has an R class its code may reference
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)"
  fi
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# First -S wins, so the app's res goes first; library dirs are overlays (--auto-add-overlay).
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.beeducated.pk.twelfthclassnotes
PROPS
