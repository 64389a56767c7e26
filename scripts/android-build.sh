#!/usr/bin/env bash
# Android part of the build, run by Maven (antrun) in generate-sources:
#  1. each AAR dependency: its classes.jar is unpacked into the classes, its res/ and manifest kept;
#  2. Debian's aapt makes app.R (and the AARs' R classes) and the resource package from
#     src/main (manifest, res, assets) and the AARs' resources, as Android's own build does.
# usage: android-build.sh BUILD_DIR CLASSES_DIR FRAMEWORK_RES_APK
set -euo pipefail
build=$1; classes=$2; framework=$3
work=$build/aar-unpacked
rm -rf "$work"; mkdir -p "$work" "$classes" "$build/generated-sources/aapt"
res_args=(); packages=()
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  mkdir -p "$dir"
  unzip -oq "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) reads <id name=".."/> only as <item type="id" ../>; its framework
    # (API 29) has no android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" --custom-package app ${extra:+--extra-packages "$extra"} \
  -J "$build/generated-sources/aapt" -F "$build/resources.ap_"
