#!/bin/bash
# Builds the app, starts the stub back end on 127.0.0.1:80/443, runs every test, stops the back end.
# Extra arguments go to Maven (e.g. -Dtest=LoginTest).
set -e
cd "$(dirname "$0")/.."
bash stubs/server.sh start
trap 'bash stubs/server.sh stop' EXIT
mvn -B test "$@"
