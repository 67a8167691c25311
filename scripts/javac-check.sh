#!/usr/bin/env bash
# Compiles every main source (app, stubs/java, generated R) with javac and prints the errors,
# ignoring the pom's excludes: a quick check while parts are still missing.
set -u
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || flock /tmp/mvn.lock mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
out=$(mktemp -d)
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -Xmaxerrs 100000 -proc:none -d "$out" -cp "target/classes:$(cat target/cp.txt)" @"$out/files" 2>&1 | grep -E '^(src|stubs|target)/.*error' | sort | uniq
rm -rf "$out"
