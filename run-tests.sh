#!/bin/bash
# Installs the build's Debian tools when missing, starts the stand-in server, builds and tests.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash stubs/server/start.sh
mvn -B -ntp test
