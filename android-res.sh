#!/usr/bin/env bash
# Unpacks the AARs for the build and compiles the resources with Debian's aapt (run by pom.xml).
# Usage: android-res.sh <AAR class path> <work dir> <classes dir>
# Each AAR's classes go into the classes dir; its res, rewritten for aapt 1, into the work dir.
# aapt writes the libraries' R classes into <work dir>/gen and the resource table into
# <work dir>/resources.apk, which Robolectric loads (src/test/resources/com/android/tools).
set -euo pipefail
aars=$1 out=$2 classes=$3
here=$(cd "$(dirname "$0")" && pwd)
rm -rf "$out"
mkdir -p "$out/aar" "$out/gen" "$classes"
res_args=(-S "$here/src/main/res")
packages=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] || continue
    # aapt 1 reads the aapt2 forms of these three.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.core is the custom package below; the committed androidx.coordinatorlayout.R stays.
    if compgen -G "$dir/res/values*" > /dev/null && [ "$package" != androidx.coordinatorlayout ] \
        && [ "$package" != androidx.core ]; then
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$here/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -J "$out/gen" --custom-package androidx.core --extra-packages "$extra" \
    -F "$out/resources.apk"
