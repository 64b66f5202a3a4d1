#!/bin/sh
# Builds the DPS client stand-in (dps_api_ppcs.c) into target/native/libDPS_API_PPCS.so for the JVM
# tests (found through -Djava.library.path=target/native). Run from anywhere; output is relative
# to the project root.
set -e
cd "$(dirname "$0")/../.."
if [ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
  JINC="$JAVA_HOME/include"
else
  JINC="$(dirname "$(readlink -f "$(command -v javac)")")/../include"
fi
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JINC" -I"$JINC/linux" -o target/native/libDPS_API_PPCS.so \
  stubs/native/dps_api_ppcs.c -lpthread
