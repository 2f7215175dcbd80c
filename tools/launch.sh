#!/bin/bash
# Starts the app the way a launcher does (see src/test/java/.../Launch.java), outside mvn test.
# Commands come from standard input, e.g. printf 'click Podcasts\nquit\n' | tools/launch.sh, or typed.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/android/test-classpath.txt \
  -Dmdep.includeScope=test </dev/null   # keep stdin for the app
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/android/test-classpath.txt)" \
  com.calteto.radiofx_kernel.Launch
