#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources; usable by hand too):
#   1. unpack every AAR that maven-dependency-plugin copied to target/aar/
#   2. put each AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and
#      surefire see them on their class paths without any other Maven trick
#   3. patch the AARs' res/ for Debian's aapt 10 (aapt1), which is stricter than aapt2
#   4. run aapt once: R.java + R.txt for the app and the resource APK that Robolectric loads
#      (binary resources mode); then write R.java for every library package that has an R.txt
# Needs: apt-get install aapt android-framework-res unzip ieee-data
set -euo pipefail

base=${1:?usage: android-res.sh BASEDIR TARGETDIR}
target=${2:-$base/target}
manifest="$base/src/main/AndroidManifest.xml"
appres="$base/src/main/res"
assets="$base/src/main/assets"
aars="$target/aar"
gen="$target/generated-sources/r"
classes="$target/classes"
apk="$target/resources.ap_"
framework=/usr/share/android-framework-res/framework-res.apk
oui=/usr/share/ieee-data/oui.csv

command -v aapt >/dev/null || { echo "android-res.sh: aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$target/aar-x"
mkdir -p "$gen" "$classes" "$target/aar-x"

res_args=()
declare -A rtxt   # library package -> its R.txt files (two AARs may share a package)
for f in "$aars"/*.aar; do
  name=$(basename "$f" .aar)
  d="$target/aar-x/$name"
  unzip -qo "$f" -d "$d"
  # classes of the AAR -> target/classes (META-INF too: services, *.kotlin_module)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 fixes: (a) <id name=".."/> is aapt2-only syntax; (b) a declare-styleable may not
    # give a format to an android: attribute; (c) forward references "@id/x" need "@+id/x".
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    res_args+=(-S "$d/res")
  fi
  # every library whose code uses its own R class has a non-empty R.txt
  if [ -s "$d/R.txt" ]; then
    rtxt[$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)]+=" $d/R.txt"
  fi
done

# assets: the app's own, plus the IEEE OUI list (manufacturer names) from Debian's ieee-data
[ -f "$oui" ] || { echo "android-res.sh: $oui missing: apt-get install ieee-data" >&2; exit 1; }
rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d "$assets" ] && cp -r "$assets"/. "$target/assets"
cp "$oui" "$target/assets/oui.csv"
asset_args=(-A "$target/assets")

# The app's res/ comes first: with several -S the first one wins.
aapt package -f --auto-add-overlay \
  -M "$manifest" -S "$appres" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -m -J "$gen" --output-text-symbols "$target" \
  -F "$apk"

# R for each library package: only the symbols of its own R.txt, with the values the app got
# (what the Android Gradle plugin does). aapt --extra-packages would also work, but writes the
# full table into every package: 29 x 2 MB of R.java and some 10 s more of javac.
for p in "${!rtxt[@]}"; do
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  cat ${rtxt[$p]} | awk -v pkg="$p" '
    FNR == NR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      v = $4; for (i = 5; i <= NF; i++) v = v " " $i
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' - "$target/R.txt" > "$gen/${p//.//}/R.java"
done
echo "android-res.sh: $(ls "$aars"/*.aar | wc -l) AARs, R for ${#rtxt[@]} library packages + app, $apk"
