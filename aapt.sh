#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied into target/aar, puts their
# classes on the main (compile scope) or test class path, then has aapt build R for the app and
# for each library and package every resource into target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
res=(-S src/main/res)
packages=()
for scope in compile test; do
    [ "$scope" = compile ] && classes=target/classes || classes=target/test-classes
    mkdir -p "$classes"
    for aar in target/aar/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
        if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            # androidx.cardview's R is a source file of the app's own.
            [ "$package" = androidx.cardview ] || packages+=("$package")
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework_res" \
    --custom-package bralatra.com.pdffilerecovery --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
