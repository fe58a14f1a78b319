#!/usr/bin/env bash
# sources-prep.sh BASEDIR
# Mirrors src/main/java into target/src-main as symbolic links, less the files named in left-out.txt
# (one path under src/main/java a line; # starts a comment), plus stubs/ but stubs/backend.
# Both compilers read target/src-main.
# The list holds the library copies and the files the README names as left out.
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
OUT=$BASEDIR/target/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
cp -as "$BASEDIR/src/main/java/." "$OUT/"
# stand-ins of unserved libraries and devices (stubs/, in their real packages) build with the app;
# stubs/backend (the backend server stand-in) builds with the tests
if [ -d "$BASEDIR/stubs" ]; then
  for d in "$BASEDIR"/stubs/*; do [ "$(basename "$d")" = backend ] || cp -as "$d" "$OUT/"; done
fi
n=0
while IFS= read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -n "$line" ] || continue
  rm -f "$OUT/$line"; n=$((n+1))
done < "$BASEDIR/left-out.txt"
echo "sources-prep: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) source files, $n left out"
