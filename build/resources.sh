#!/usr/bin/env bash
# Android build steps that Maven lacks: puts the classes of the AARs that Maven copied to
# target/aar on the class path, packages src/main/res with the AARs' res through Debian's aapt,
# writes the R classes of the AARs and tells Robolectric where the resources and manifest are.
set -euo pipefail
target=${1:-target}
aars=$target/aar
gen=$target/generated-sources/r
rm -rf "$aars/x" "$gen"
mkdir -p "$aars/x" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/x/$name
    unzip -q -o "$aar" -d "$dir"
    # AARs of the main scope go with the main classes, those only tests need with the tests'
    classes=$target/test-classes
    [ -f "$aars/main/$name.aar" ] && classes=$target/classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 refuses <id name="x"/> in values
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# src/main/java/custom/android/res/R.java is the app's R; public.xml keeps its numbers
rm -rf "$gen/custom"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=custom.android.res
PROPS
