#!/usr/bin/env bash
# Stand-in back end: build, start and stop the stub server (stubs/server/*.java, plain JDK 17).
#   stubs/server.sh build   compile into target/stub-server/; make the HTTPS key
#                           (target/stub-keys/server.p12, SAN = every name in stubs/hosts) and the
#                           trust store target/stub-trust.p12 (password changeit) if missing
#   stubs/server.sh start   build if needed, start in the background on 127.0.0.1:80 and :443,
#                           write target/stub-server.pid and target/stub-server.log, wait until
#                           port 80 answers
#   stubs/server.sh stop    stop the server started by `start` (by its pid)
# Extra JVM options (e.g. -Dstub.vfcode.ttl=60) may be given in STUB_JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")/.."

OUT=target/stub-server
KEYDIR=target/stub-keys
KEYSTORE=$KEYDIR/server.p12
TRUST=target/stub-trust.p12
PIDFILE=target/stub-server.pid
LOG=target/stub-server.log
PASS=changeit
HTTP_PORT=80

build() {
  mkdir -p "$OUT" "$KEYDIR"
  local need=0
  if [ ! -f "$OUT/StubServer.class" ]; then need=1; else
    for f in stubs/server/*.java; do
      if [ "$f" -nt "$OUT/StubServer.class" ]; then need=1; break; fi
    done
  fi
  if [ "$need" = 1 ]; then
    rm -rf "$OUT"; mkdir -p "$OUT"
    javac -encoding UTF-8 --release 17 -d "$OUT" stubs/server/*.java
    echo "stub server compiled into $OUT"
  fi
  if [ ! -f "$KEYSTORE" ] || [ ! -f "$TRUST" ] || [ stubs/hosts -nt "$KEYSTORE" ]; then
    rm -f "$KEYSTORE" "$TRUST" "$KEYDIR/server.crt"
    local san
    san=$(grep -v '^[[:space:]]*#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
      -dname "CN=stub-server" -ext "SAN=${san},ip:127.0.0.1" \
      -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
    keytool -exportcert -alias stub -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASS" \
      -file "$KEYDIR/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$KEYDIR/server.crt" \
      -keystore "$TRUST" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
    echo "HTTPS key $KEYSTORE and trust store $TRUST made"
  fi
}

running() {
  [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null
}

answers() {
  # An HTTP request to the ping path over bash's /dev/tcp (no curl needed).
  local reply
  reply=$( (exec 3<>/dev/tcp/127.0.0.1/$HTTP_PORT &&
            printf 'GET /stub/ping.html HTTP/1.0\r\nHost: localhost\r\n\r\n' >&3 &&
            timeout 2 cat <&3) 2>/dev/null) || return 1
  [[ "$reply" == *'"server":"stub"'* ]]
}

start() {
  if running; then echo "stub server already running (pid $(cat "$PIDFILE"))"; return 0; fi
  build
  : > "$LOG"
  # shellcheck disable=SC2086
  nohup java ${STUB_JAVA_OPTS:-} -cp "$OUT" StubServer >>"$LOG" 2>&1 </dev/null &
  echo $! > "$PIDFILE"
  for _ in $(seq 1 150); do
    if answers; then echo "stub server started (pid $(cat "$PIDFILE")), log $LOG"; return 0; fi
    if ! running; then break; fi
    sleep 0.2
  done
  echo "stub server did not come up; last log lines:" >&2
  tail -n 30 "$LOG" >&2 || true
  if running; then kill "$(cat "$PIDFILE")" 2>/dev/null || true; fi
  rm -f "$PIDFILE"
  return 1
}

stop() {
  if running; then
    local pid; pid=$(cat "$PIDFILE")
    kill "$pid"
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    echo "stub server stopped (pid $pid)"
  else
    echo "stub server not running"
  fi
  rm -f "$PIDFILE"
}

case "${1:-}" in
  build) build ;;
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 build|start|stop" >&2; exit 2 ;;
esac
