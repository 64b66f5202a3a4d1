#!/bin/bash
# Starts the app as the launcher would: SplashScreenActivity under Robolectric (the host), with the
# stub back end running. Every activity the app starts is followed, its name printed and a screenshot
# saved under target/screens/.
set -e
cd "$(dirname "$0")/.."
bash stubs/server.sh start
trap 'bash stubs/server.sh stop' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true "$@"
ls target/screens
