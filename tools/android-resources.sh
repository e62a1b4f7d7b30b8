#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes the AARs and the apklib usable by javac,
# Robolectric and aapt, then links src/main/res into R (package ee.syrenor) and target/resources.ap_.
#   $1 = the framework-res.apk that aapt links against (Debian's android-framework-res)
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p "$t/classes" "$t/aar" "$t/apklib-src" "$t/generated-sources/r"
res_args=() ; packages=()
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
for lib in "$t"/aars/*.aar "$t"/aars/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib"); dir="$t/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$lib" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$lib" -d "$dir"
    case "$name" in
      *.aar) for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
               [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
             done ;;
      *.apklib) cp -r "$dir"/src/. "$t/apklib-src/" ;;
    esac
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# resources of the SDK stand-ins (stubs/sdk-res) merge into the app's table like an AAR's
[ -d stubs/sdk-res ] && res_args=(-S stubs/sdk-res "${res_args[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
