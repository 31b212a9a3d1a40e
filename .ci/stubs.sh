#!/usr/bin/env bash
# Starts or stops the stand-ins the app talks to: the HTTP back end (stubs/server) on port 18080, and
# Prosody (stubs/prosody) on 127.0.0.1:5222 with fresh data, whose accounts follow the HTTP stand-in's.
# User prosody may not be able to enter this checkout (e.g. below root's home), so Prosody's config and data live
# in a directory made for it under /tmp, owned by prosody; target/prosody.dir names it for stop and account.sh.
# Usage: .ci/stubs.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
dir=$(cat target/prosody.dir 2>/dev/null || true)
stop() { # ends both and waits for them, then drops Prosody's directory
  local pids; pids="$(cat target/server.pid "$dir/prosody.pid" 2>/dev/null || true)"
  kill $pids 2>/dev/null || true
  for p in $pids; do while kill -0 "$p" 2>/dev/null; do sleep 0.2; done; done
  rm -rf "$dir" target/prosody.dir target/server.pid
}
case "$1" in
start)
  if ! kill -0 "$(cat "$dir/prosody.pid" 2>/dev/null)" 2>/dev/null; then
    dir=$(mktemp -d /tmp/prosody.XXXXXX) && echo "$dir" > target/prosody.dir
    cp stubs/prosody/prosody.cfg.lua "$dir" && chown -R prosody:prosody "$dir"
    (cd "$dir" && exec runuser -u prosody -- prosody -F --config "$dir/prosody.cfg.lua") > target/prosody.log 2>&1 &
  fi
  CHAT_ACCOUNT_CMD="$PWD/stubs/prosody/account.sh" java stubs/server/Server.java 18080 > target/server.log 2>&1 &
  echo $! > target/server.pid
  for _ in $(seq 1 60); do
    curl -s -o /dev/null -x http://127.0.0.1:18080 http://update-server.example/android/version.txt \
      && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 1
  done
  stop
  echo "HTTP stand-in or Prosody did not start; see target/server.log, target/prosody.log" >&2; exit 1 ;;
stop) stop ;;
esac
