#!/usr/bin/env bash
# Unzips the AARs that Maven resolved (their classes go on the class path), compiles the
# resources with aapt into R and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aar
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

runtime=$(tr ':' '\n' < "$target/aar-runtime.txt" | grep . || true)
testonly=$(comm -13 <(echo "$runtime" | sort) <(tr ':' '\n' < "$target/aar-test.txt" | grep . | sort) || true)
if [ "$(cat "$aars/.list" 2>/dev/null)" != "$runtime$testonly" ]; then
  rm -rf "$aars" && mkdir -p "$aars"
  unpack() { # aar, classes folder
    local dir=$aars/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then # constructs that aapt 1 rejects, rewritten with the same meaning
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
    fi
  }
  for aar in $runtime; do unpack "$aar" "$target/classes"; done
  for aar in $testonly; do unpack "$aar" "$target/test-classes"; done
  echo "$runtime$testonly" > "$aars/.list"
fi

res=(-S "$base/src/main/res")
packages=()
for aar in $runtime; do
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" --output-text-symbols "$target" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.ralbenia.cliente
PROPS
