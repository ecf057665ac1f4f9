#!/usr/bin/env bash
# Build step (called by pom.xml in generate-sources, from target/): unpacks the aars (their classes
# into target/classes), mends their resources for Debian's aapt v1, and makes R for the app and its
# libraries plus the resource apk that Robolectric reads.
# Usage: resources.sh BASEDIR FRAMEWORK_RES_APK
set -e
base=$1
mkdir -p aars classes generated-sources/r
for f in aar-files/*.aar; do
  d=aars/$(basename "$f" .aar)
  if [ -d "$d" ]; then continue; fi
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  for x in "$d"/res/values*/*.xml; do
    if [ -f "$x" ]; then
      sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' "$x"
    fi
  done
done
res=""
for r in aars/*/res; do
  if [ -d "$r" ]; then res="$res -S $r"; fi
done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" $res -A "$base/src/main/assets" \
  -J generated-sources/r --extra-packages "$pkgs" -F resources.ap_
