#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put
# every AAR at target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
#  - unpack each AAR; its classes.jar (+ libs/*.jar) go to target/classes (compile scope)
#    or target/test-classes (test scope), so they are on the compile/test class paths
#  - aapt: R.java for the app and for every AAR package, plus the resource APK
#  - com/android/tools/test_config.properties tells Robolectric where APK and manifest are
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="" PKGS=""
for aar in $T/aars/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  case "$aar" in $T/aars/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  case "$aar" in $T/aars/test/*) continue ;; esac
  [ -d "$d"/res ] && RES="$RES -S $d/res"
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n 1)"
done
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$EXTRA" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.com.yanghe
EOT
