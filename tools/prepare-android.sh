#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies put every AAR in target/aars.
#  1. each AAR's classes.jar (+ libs/*.jar) -> target/classes   (Maven never puts an AAR on a class path;
#     target/classes is on the kotlinc, javac, surefire and exec:java class paths)
#  2. aapt: R.java for the app package AND for every AAR's package (same ids), plus target/resources.ap_
#  3. target/classes/com/android/tools/test_config.properties, which tells Robolectric where the manifest and resources are
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
STAMP=$T/aars/.prepared
if [ -f "$STAMP" ] && [ -z "$(find "$T/aars" src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$STAMP" -print -quit)" ]; then
  echo "prepare-android: up to date"; exit 0
fi
rm -rf "$T/aar-x" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
PKGS=(); RES=()
for aar in "$T"/aars/*.aar; do
  x="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' -d "$x" 2>/dev/null || true
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] || continue
    if unzip -l "$j" | grep -q 'META-INF/services/'; then echo "prepare-android: WARNING $j has META-INF/services (last one wins)" >&2; fi
    unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>&1 | grep -v 'excluded filename not matched' || true
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  if [ -d "$x/res" ]; then
    # aapt (v1) lacks aapt2's short form <id name="x"/>: rewrite it as <item name="x" type="id"/>
    find "$x/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    RES+=(-S "$x/res")
  fi
done
# Debian's framework-res.apk is API 29: android: attrs newer than that (e.g. android:lStar, API 31) are unknown to aapt.
# In a <declare-styleable> turn <attr name="android:X"/> into a local attr "android_X" (R.styleable.*_android_X keeps
# existing, so library code still links); drop <item name="android:X"> style items.
aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$T/aar-x/.fw-attrs"
grep -rhoE '(<attr|<item) name="android:[A-Za-z0-9_]+"' "$T"/aar-x/*/res 2>/dev/null | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u > "$T/aar-x/.used-attrs"
for a in $(comm -23 "$T/aar-x/.used-attrs" "$T/aar-x/.fw-attrs"); do
  echo "prepare-android: framework lacks android:$a, patched out of AAR resources" >&2
  grep -rlE "name=\"android:$a\"" "$T"/aar-x/*/res | xargs sed -i -E \
    -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>#g" \
    -e "/<item name=\"android:$a\"/d"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
APP_RES=(); [ -d src/main/res ] && APP_RES=(-S src/main/res)
[ -d src/main/assets ] && APP_RES+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES[@]}" \
  -I "$FW" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
touch "$STAMP"
echo "prepare-android: ${#PKGS[@]} AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) packages"
