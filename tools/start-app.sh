#!/usr/bin/env bash
# Starts the app under Robolectric (src/test/java/com/dalvaro/andcode/AppLauncher.kt): prints the screen's nodes and,
# where Robolectric's native graphics exist for this machine (x86_64 with nativeruntime 1.0.19), saves a screenshot.
cd "$(dirname "$0")/.."
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=AppLauncher -Drobolectric.graphicsMode=$mode "$@"
