#!/usr/bin/env bash
# Links src/main/res and the manifest with Debian's aapt2, keeping the ids of the committed R.java,
# and tells Robolectric where the linked resources are. Argument: the build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}; mkdir -p "$out/classes/com/android/tools"
awk '/public static final class/{t=$5} /public static final int/{split($5,a,"=");sub(";","",a[2]);print "com.android.changshu.client.activity:" t "/" a[1] " = " a[2]}' \
  src/main/java/com/android/changshu/client/activity/R.java > "$out/ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$out/ids.txt" "$out/res.zip"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(realpath "$out/resources.ap_")" "$PWD/src/main/AndroidManifest.xml" \
  > "$out/classes/com/android/tools/test_config.properties"
