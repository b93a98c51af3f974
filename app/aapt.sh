#!/bin/bash
# Makes R.java for the app's packages and each library's, the resource apk Robolectric loads,
# and the test_config.properties that points Robolectric at them.
set -e
app=$(cd "$(dirname "$0")" && pwd); root=$(dirname "$app"); out=$app/target
res=(-S "$root/src/main/res"); pkgs=com.jalvizo.imoji
for d in "$root"/libs/target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -n "$p" ] && pkgs=$pkgs:$p
done
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools" "$root/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$out/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.apk"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.jalvizo.imoji.fbmessenger.prod
PROPS
