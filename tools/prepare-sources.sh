#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources): copies src/main/java into target/app-src,
# less the files listed in build-excludes.txt (one path a line, relative to src/main/java; a path ending
# in / leaves out the whole folder; '#' starts a comment). Kotlin and javac compile the copy.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/app-src
rm -rf "$OUT"; mkdir -p "$OUT"
# drop the app's classes of an earlier build (target/classes also holds the AARs' classes), so that a file left out
# now can't be compiled against its stale class
for d in src/main/java/*/; do
  d=$(basename "$d"); [ "$d" = com ] && d=com/dalvaro
  rm -rf "target/classes/$d"
done
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's#/$##' -e 's#^#./#' build-excludes.txt > target/excludes.list
tar -C src/main/java --anchored --exclude-from=target/excludes.list -cf - . | tar -C "$OUT" -xf -
echo "prepare-sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) source files, $(wc -l < target/excludes.list) excludes"
