#!/bin/bash
# Android steps of the Maven build (generate-sources): copies the sources that are in the build, unpacks the AARs'
# classes onto the class path and runs Debian's aapt for R and the resources apk that Robolectric reads.
# Usage: prepare-android.sh "<source files left out of the build, relative to src/main/java>"
set -e
cd "$(dirname "$0")/.."
T=target
# The checked-in Dagger component and AppInfo module stay the ones compiled: kapt runs without them, and
# `prepare-android.sh after-kapt` (before compile) drops the processors' copies and puts them back.
kept="selvalix/elffreegoogleplay/di/DaggerElfFreeGooglePlayAppComponent.java
  selvalix/elffreegoogleplay/di/ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.java"
if [ "$1" = after-kapt ]; then
  for f in $kept; do rm -f $T/generated-sources/kapt/compile/$f; cp src/main/java/$f $T/src-in-build/$f; done
  exit
fi
# target/classes starts empty: kapt (on that class path for the AARs) skips classes whose Dagger output it finds there.
rm -rf $T/src-in-build $T/aar $T/generated-sources/r $T/classes
cp -r src/main/java $T/src-in-build
for f in $1 $kept; do rm -r $T/src-in-build/$f; done
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x META-INF/MANIFEST.MF -d "$2"
    done
    [ "$2" = $T/classes ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
extra=$(IFS=:; echo "selvalix.mobile.client:selvalix.common:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
