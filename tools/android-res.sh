#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aar, puts their classes on the class paths and
# runs Debian's aapt over the app's and the libraries' resources: R classes for every package and
# the resource apk that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk

for aar in $(find "$target/aar" -name '*.aar'); do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 rejects the short form of an id declaration.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
  fi
done

unpack_classes() {  # $1: folder of AARs, $2: class folder
  mkdir -p "$2"
  # The old support library first, so that androidx wins where both ship a class.
  for jar in $(find "$1" -path '*com/android/support*' -name '*.jar'; find "$1" -name '*.jar' -not -path '*com/android/support*'); do
    unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]  # 11: a jar with nothing but META-INF
  done
}
unpack_classes "$target/aar/main" "$target/classes"
unpack_classes "$target/aar/test" "$target/test-classes"

res_args=()
packages=()
for manifest in $(find "$target/aar/main" -name AndroidManifest.xml -not -path '*/res/*' | sort); do
  dir="$(dirname "$manifest")"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  case "$dir" in
    *support-compat*|*support-media-compat*) ;;  # their attrs clash with androidx.core's
    *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
  esac
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/youkami.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/youkami.ap_
android_custom_package=com.quaravio.youkami
EOF
