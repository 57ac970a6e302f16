#!/bin/bash
# Unpacks each Android library (aar) copied into target/aars: its classes go into target/classes;
# then aapt makes R.java for the app and each library package, and target/resources.ap_.
set -e
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $out/aars/*.aar; do
    lib=${aar%.aar}
    rm -rf "$lib" && mkdir -p "$lib" && unzip -qo "$aar" -d "$lib"
    [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d $out/classes
    if [ -d "$lib/res" ]; then
        res+=(-S "$lib/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $out/generated-sources/r -F $out/resources.ap_
