#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to <build dir>/aars, puts their classes into
# <build dir>/classes, compiles and links src/main/res with their res/ through
# Debian's aapt2, writes R.java for the app and each library package, and
# points Robolectric at the linked resources.
set -euo pipefail
T=$(realpath -m "${1:-target}")
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
rm -rf "$T/aar" "$T/res-compiled" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-compiled" "$T/generated-sources/r" "$T/classes" "$T/generated-test-resources/com/android/tools"

libs=()
packages=()
for aar in "$T"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
    libs+=(-R "$T/res-compiled/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is part of the sources, with its numeric ids kept below.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done

# The ids of src/main/java/androidx/cardview/R.java, kept stable in the linked table.
awk '/static final class/ {type=$5} /public static final int [A-Za-z_]+ = [0-9]+;/ && type != "styleable" {
  name=$5; if (type == "style") gsub("_", ".", name); printf "com.telsalor.player:%s/%s = 0x%x\n", type, name, $7 }' \
  src/main/java/androidx/cardview/R.java > "$T/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FW" --manifest "$MANIFEST" -o "$T/app.ap_" --java "$T/generated-sources/r" \
  --auto-add-overlay --stable-ids "$T/stable-ids.txt" --extra-packages "$extra" \
  "${libs[@]}" "$T/res-compiled/app.zip"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=com.telsalor.player
PROPS
