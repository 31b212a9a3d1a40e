#!/usr/bin/env bash
# Starts or stops the stand-ins the app talks to: the HTTP back end (stubs/server) on port 18080, and
# Prosody (stubs/prosody) on 127.0.0.1:5222 with fresh data, whose accounts follow the HTTP stand-in's.
# Usage: .ci/stubs.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
case "$1" in
start)
  if ! kill -0 "$(cat target/prosody/prosody.pid 2>/dev/null)" 2>/dev/null; then
    rm -rf target/prosody && mkdir target/prosody && chown prosody:prosody target/prosody
    runuser -u prosody -- prosody -F --config "$PWD/stubs/prosody/prosody.cfg.lua" > target/prosody.log 2>&1 &
  fi
  CHAT_ACCOUNT_CMD="$PWD/stubs/prosody/account.sh" java stubs/server/Server.java 18080 > target/server.log 2>&1 &
  echo $! > target/server.pid
  for _ in $(seq 1 60); do
    curl -s -o /dev/null -x http://127.0.0.1:18080 http://update-server.example/android/version.txt \
      && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 1
  done
  echo "HTTP stand-in or Prosody did not start; see target/server.log, target/prosody.log" >&2; exit 1 ;;
stop)
  [ -f target/prosody/prosody.pid ] && kill "$(cat target/prosody/prosody.pid)" 2>/dev/null || true
  [ -f target/server.pid ] && kill "$(cat target/server.pid)" 2>/dev/null || true
  rm -f target/server.pid ;;
esac
