#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path and compiles the
# resources with Debian's aapt into R classes and the resource package Robolectric reads.
# Arguments: the build directory (target) and framework-res.apk to link against.
set -e
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack <aar> <classes dir>: classes.jar and libs/*.jar into the classes dir
unpack() {
    local dir=$work/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
    find "$2" -name module-info.class -delete
    rm -f "$2/META-INF/MANIFEST.MF"
}

resDirs=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name=.../> nor a format on a redeclared android: attribute
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        resDirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "com.bramevia.libcommon:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resDirs[@]}" \
    -A "$base/src/main/assets" -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
