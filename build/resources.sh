#!/bin/bash
# Unpacks the aars Maven copied into target/aars, puts their classes on the class path and makes
# R and target/resources.ap_ with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
packages=()
res=()
for scope in main test; do
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest -x 'META-INF/*'
    done
    if [ $scope = main ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package com.sytania.rpls --extra-packages "$extra" -S src/main/res "${res[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sytania.rpls
PROPS
