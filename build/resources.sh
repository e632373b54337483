#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes onto the class path, res/ for aapt),
# then compiles src/main/res with Debian's aapt into R for the app, the AAR packages and the
# packages whose R the code imports, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-libs" "$target/aar-res" "$target/generated-sources/r"
packages=(com.libs.utils com.za.zastatistics)
res_args=()
for aar in "$target"/aars/*.aar "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  dest="$target/classes"; [[ $aar == */test/* ]] && dest="$target/test-libs"
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    done
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$out/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$out/.done"
  fi
  [[ $aar == */test/* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_args+=(-S "$out/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zalnenia.winner
PROPS
