#!/usr/bin/env bash
# Starts or stops the stand-ins the app talks to: the HTTP back end (stubs/server) on port 18080.
# Usage: .ci/stubs.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
case "$1" in
start)
  java stubs/server/Server.java 18080 > target/server.log 2>&1 &
  echo $! > target/server.pid
  for _ in $(seq 1 60); do
    curl -s -o /dev/null -x http://127.0.0.1:18080 http://update-server.example/android/version.txt && exit 0
    sleep 1
  done
  echo "HTTP stand-in did not start; see target/server.log" >&2; exit 1 ;;
stop)
  [ -f target/server.pid ] && kill "$(cat target/server.pid)" 2>/dev/null || true
  rm -f target/server.pid ;;
esac
