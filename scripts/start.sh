#!/usr/bin/env bash
# Starts the app under Robolectric (see src/host/java/host/AppHost.java): builds it when a source
# changed since the last build (so a running start keeps its target/), starts the stub server if
# none answers, then reads commands from the given file, else from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! curl -s -o /dev/null "http://127.0.0.1:${PORT:-8787}/"; then
  (cd stubs/server && { [ -d node_modules ] || npm ci --silent; } && exec node server.js >> /tmp/livetalk-server.log 2>&1) &
  sleep 1
fi
flock /tmp/mvn.lock bash -c '[ -f target/test-cp.txt ] && [ -z "$(find src stubs/java pom.xml scripts/android-res.sh -newer target/test-cp.txt | head -1)" ] ||
  mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test -Dmdep.regenerateFile=true >&2'
exec java -Drobolectric.usePreinstrumentedJars=false -Dcommands="${1:-}" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" host.AppHost
