#!/usr/bin/env bash
# Resource step of the build (run by the pom in generate-sources):
# unpacks the library AARs (classes into target/classes, res into target/aar/x), runs Debian's aapt v1
# over the app's and the libraries' res, writes R for com.valrirel and every library package, the
# resources apk, and the test_config.properties that Robolectric reads.
set -euo pipefail
base=${1:-$(pwd)}
t=$base/target
x=$t/aar/x
rm -rf "$x"; mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # aar-folder classes-dir
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$x/$(basename "${f%.aar}")
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' -d "$2" || [ $? -eq 11 ]
    done
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# aapt v1 does not know <id name=…/> in values
grep -rl '<id name=' "$x"/*/res/values* 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

res=(-S "$base/src/main/res")
for p in material- appcompat-1 appcompat-resources-; do
  for d in "$x"/$p*; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
done
for d in "$x"/*; do
  n=$(basename "$d")
  case $n in material-*|appcompat-*|core-1*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
for d in "$x"/core-1*; do [ -d "$d/res" ] && res+=(-S "$d/res"); done

pkgs=()
for d in "$x"/*; do
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.valrirel
PROPS
