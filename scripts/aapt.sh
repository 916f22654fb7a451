#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res/ and assets/ for aapt) and runs
# Debian's aapt to make R (final ids) and the resources APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
main=$(tr ':' '\n' < $T/aars-main.txt | sed '/^$/d')
test=$(tr ':' '\n' < $T/aars-test.txt | sed '/^$/d')
stamp="$main $test"
if [[ ! -f $T/aars.stamp || "$(cat $T/aars.stamp)" != "$stamp" ]]; then
  rm -rf $T/aars $T/classes $T/test-classes
  for a in $test; do
    d=$T/aars/$(basename "$a" .aar); mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    if grep -qxF "$a" <<<"$main"; then out=$T/classes; else out=$T/test-classes; fi
    mkdir -p $out
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -q -o "$j" -d $out; done
    if [[ -d $d/res ]]; then
      # aapt v1 does not read some aapt2-only syntax
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  echo "$stamp" > $T/aars.stamp
fi
res=(-S src/main/res); pkgs=()
rm -rf $T/assets; mkdir -p $T/assets
[[ -d src/main/assets ]] && cp -r src/main/assets/. $T/assets/
for a in $main; do
  d=$T/aars/$(basename "$a" .aar)
  [[ -d $d/res ]] && res+=(-S "$d/res")
  [[ -d $d/assets ]] && cp -r "$d/assets/." $T/assets/
  if [[ -d $d/res || -s $d/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "${MANIFEST:-src/main/AndroidManifest.xml}" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
  -J $T/generated-sources/r --custom-package com.banma.dtq.tp --extra-packages "$extra" -F $T/resources.ap_
# aapt writes a javadoc block per styleable: drop the comments
find $T/generated-sources/r -name R.java -print0 | xargs -0 perl -0pi -e 's{[ \t]*/\*\*.*?\*/\n}{}gs'
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.banma.dtq.tp
P
