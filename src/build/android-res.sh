#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied every AAR dependency
# (transitive too) to target/aar-files/<groupId>.<artifactId>-<version>.aar.
#  0. unzips each AAR to target/aar/<name>/
#  1. copies each AAR's classes.jar (+ libs/*.jar) into target/classes, so they are
#     on javac's and surefire's classpath (javac only has project deps + target/classes);
#  2. runs aapt over the app res + every AAR res dir -> R.java (app + AAR packages)
#     and target/pytch.ap_ (resources.arsc + binary manifest + res files);
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR=$1; TARGET=$2; FRAMEWORK_RES=$3
AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/aapt
TESTRES=$TARGET/generated-test-resources/aapt/com/android/tools
mkdir -p "$GEN" "$TARGET/classes" "$TESTRES"

for f in "$TARGET"/aar-files/*.aar; do
  d="$AAR_DIR/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  fi
done

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  # classes: extract once per AAR (stamp kept in target/classes), so a 2nd build is cheap
  stamp="$TARGET/classes/.aar-$(basename "$d")"
  if [ ! -f "$stamp" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"
    done
    touch "$stamp"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

assets_args=()
[ -d "$BASEDIR/src/main/assets" ] && assets_args=(-A "$BASEDIR/src/main/assets")

# skip aapt when nothing changed (keeps R.java's timestamp, so javac is not re-run)
AP="$TARGET/pytch.ap_"
if [ -f "$AP" ] && [ -z "$(find "$BASEDIR/src/main/AndroidManifest.xml" "$BASEDIR/src/main/res" \
      "$TARGET/aar-files" ${assets_args[1]:+"${assets_args[1]}"} -newer "$AP" -print -quit)" ]; then
  echo "aapt: up to date"
else
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$AP"
fi

cat > "$TESTRES/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/pytch.ap_
android_custom_package=com.dalterix.pytch
PROPS
