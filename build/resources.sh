#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no Android resource step: this script does both.
#   main: unpacks each AAR's classes into target/classes and its res/ for aapt, then makes R.java
#         for the app and every AAR package, and the resource table that Robolectric reads.
#   test: unpacks the test AARs' classes (androidx.test:monitor) into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${2:-target}
case "${1:-main}" in
main)
  mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r"
  packages=() resdirs=()
  for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      # aapt v1 reads no <id name="x"/> in a library's values
      find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$out/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
  done
  assets=()
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m -J "$target/generated-sources/r" --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
  ;;
test)
  mkdir -p "$target/test-classes"
  for aar in "$target"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    unzip -p "$aar" classes.jar > "$target/test-aar-classes.jar"
    unzip -q -o "$target/test-aar-classes.jar" -d "$target/test-classes" -x 'META-INF/*'
  done
  ;;
esac
