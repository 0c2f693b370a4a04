#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml, exec-maven-plugin): writes BuildConfig, links the app's
# res/ with every unpacked AAR's res/ through Debian's aapt into R.java files and the resource apk that
# Robolectric reads, and lays the sources to compile: src/main/java less the files in build/kept-out.txt.
# Arguments: the version name, the version code, the flavor.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/android
rm -rf "$gen" "$out/main-src"
mkdir -p "$gen/com/dordevia/socodevi"

cat > "$gen/com/dordevia/socodevi/BuildConfig.java" <<JAVA
package com.dordevia.socodevi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.dordevia.socodevi";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "$3";
  public static final int VERSION_CODE = $2;
  public static final String VERSION_NAME = "$1";
}
JAVA

res=(); pkgs=()
for aar in "$out"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$out/aar/threetenabp/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"

mkdir -p "$out/main-src"
cp -r src/main/java/. "$out/main-src/"
{ grep -v '^\s*\(#\|$\)' build/kept-out.txt || true; } | while read -r f; do rm -f "$out/main-src/${f#src/main/java/}"; done
