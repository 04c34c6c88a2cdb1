#!/bin/bash
# Unpack the AARs copied by maven-dependency-plugin, put their classes on the class path,
# package app + AAR resources with Debian's aapt (R.java for app + libs), and write
# Robolectric's test_config.properties.  usage: android-res.sh <basedir> <build dir> <app pkg>
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml; GEN=$T/generated-sources/r; APK=$T/resources.ap_
unzip_to() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }

# 1. one dir per AAR; classes.jar + libs/*.jar -> target/classes (test-scope AARs -> target/test-classes)
for scope in main test; do
  [ $scope = main ] && CLS=$T/classes || CLS=$T/test-classes
  mkdir -p "$CLS"
  for aar in "$T"/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/$scope/$(basename "$aar" .aar)
    [ -d "$d" ] && [ ! "$aar" -nt "$d" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip_to "$aar" "$d"
    # aapt1 vs aapt2-era values: <id name=".."/> unknown to aapt1; format= on an android: attr
    # inside declare-styleable is taken as a redefinition (constraintlayout translationX/Y/Z)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$CLS"; done
  done
done
rm -f "$T"/classes/META-INF/MANIFEST.MF "$T"/test-classes/META-INF/MANIFEST.MF

# 2. android:lStar (API 31, declared by androidx.core >= 1.7) is missing from the API 29
#    framework-res.apk: build a one-attr "android" package with the real id and -I it too.
STUB=$T/lstar-stub
if [ ! -f "$STUB/lstar.apk" ]; then
  mkdir -p "$STUB/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$STUB/res/values/lstar.xml"
  aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/lstar.apk"
fi

# 3. -S: app res first (wins), then every AAR res. R classes: app package + every main AAR
#    with a non-empty R.txt, except packages that already have a hand-written R.java.
RES=(-S "$BASE/src/main/res"); PKGS=()
for d in "$T"/aars/main/*; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$BASE/src/main/java/${pkg//.//}/R.java" ] || PKGS+=("$pkg")
done
if [ -f "$APK" ] && [ -f "$GEN/${APP_PKG//.//}/R.java" ] && [ -z "$(find "$BASE/src/main/res" \
     "$BASE/src/main/assets" "$MANIFEST" "$T/aar-files" "$0" -newer "$APK" | head -1)" ]; then
  echo "android-res: up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  echo "aapt package ... --extra-packages $(IFS=:; echo "${PKGS[*]}")"
  aapt package -f --auto-add-overlay --no-crunch -M "$MANIFEST" \
    -I "$FW" -I "$STUB/lstar.apk" "${RES[@]}" -A "$BASE/src/main/assets" \
    --custom-package "$APP_PKG" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -m -J "$GEN" -F "$APK" \
    2> >(grep -v -e 'entry index(1607) is beyond' -e 'entry count inconsistent' >&2)
fi

# 4. Robolectric binary resources
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$APK" "$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"
