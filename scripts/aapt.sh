#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and runs Debian's aapt
# to make R for the app and its libraries and the resource apk that Robolectric reads.
# Usage: aapt.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1
target=$2
framework=$3
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        # aapt 1 reads no <id name="x"/>: write them as items.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
done
# Support library jars first, then the rest over them, so AndroidX copies of shared classes win.
unjar() {
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -s "$jar" ] && { unzip -qq -o "$jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true; }
    done
    return 0
}
for dir in "$target"/aar/com.android.support.*; do unjar "$dir"; done
for dir in "$target"/aar/*; do
    case "$(basename "$dir")" in com.android.support.*) ;; *) unjar "$dir" ;; esac
done
packages=()
resdirs=()
for dir in "$target"/aar/*; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    case "$(basename "$dir")" in com.android.support.*|android.arch.*) continue ;; esac
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -A "$base/src/main/assets" -S "$base/src/main/res" "${resdirs[@]}"
