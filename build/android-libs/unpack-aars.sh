#!/usr/bin/env bash
# Unpacks each AAR copied by this module's pom into its own folder ($2/NAME), then its classes.jar (and
# libs/*.jar) into this module's classes ($3), so that the app compiles and runs against them.
set -euo pipefail
src=$1 aars=$2 classes=$3
mkdir -p "$classes"
for f in "$src"/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "$aars/$name"; mkdir -p "$aars/$name"
  (cd "$aars/$name" && jar xf "$f")
  for j in "$aars/$name/classes.jar" "$aars/$name"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
done
# Kotlin needs the .kotlin_module files to find the top-level functions of the -ktx libraries (workDataOf).
find "$classes/META-INF" -type f ! -name "*.kotlin_module" -delete
