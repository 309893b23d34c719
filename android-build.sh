#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their
# classes on the class path (test-only ones on the test class path) and makes R with Debian's aapt
# from the app's resources and theirs, with the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/x/$name
    out=$T/test-classes
    [ -e "$T/aar/main/$name.aar" ] && out=$T/classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = $T/classes ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The project keeps its own androidx.cardview R.
    [ "$pkg" = androidx.cardview ] && continue
    pkgs+=("$pkg")
    if [ -d "$dir/res" ]; then
        # aapt 10 knows <item type="id"> only.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $T/generated-sources/r -F $T/resources.ap_
# The Indonesian code "in" is a string looked up by name only; as an R field it is a Java keyword.
find $T/generated-sources/r -name R.java -exec sed -i '/ int in=/d' {} +
