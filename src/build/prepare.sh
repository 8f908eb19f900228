#!/bin/bash
# Run by the build at generate-sources: unpacks the AARs that it copied to target/aars, puts their
# classes in target/classes, links the app's resources with Debian's aapt (an R for the app and
# one for each library package) and tells Robolectric where the linked resources are.
set -e
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes"; fi
  case $dir in */appcompat-v7-*|*/constraint-layout-*|*/coordinatorlayout-*|*/support-compat-*) res+=(-S "$dir/res");; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.constraint:android.support.coordinatorlayout:android.support.compat \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.f0x.crdm\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
