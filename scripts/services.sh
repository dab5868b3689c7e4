#!/bin/bash
# Starts or stops what the app talks to: PostgreSQL with PostGIS, the Parse server (server/) and the stubs for Keen,
# Google Places and the messaging API (stubs/*.js). Logs and pid files are in /tmp/tribes-services/.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
RUN=/tmp/tribes-services
SERVICES="parse:server/index.js:http://127.0.0.1:1337/parse/health
keen:stubs/keen.js:http://127.0.0.1:8701/
places:stubs/places.js:http://127.0.0.1:8702/
messaging:stubs/messaging.js:http://127.0.0.1:8703/events"

running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }
answers() { node -e "require('http').get('$1', () => process.exit(0)).on('error', () => process.exit(1))"; }
sql() { (cd / && PGOPTIONS='--client-min-messages=warning' runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"); }

start_postgres() {
    local missing=()
    for p in postgresql postgresql-15-postgis-3; do
        dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p")
    done
    if [ ${#missing[@]} -gt 0 ]; then
        apt-get update -q
        DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
    fi
    pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
    pg_lsclusters -h | grep -q '^15 *main .* online ' || pg_ctlcluster 15 main start
    [ "$(sql -c "SELECT 1 FROM pg_roles WHERE rolname = 'tribes'")" = 1 ] || sql -c "CREATE ROLE tribes LOGIN PASSWORD 'tribes'"
    [ "$(sql -c "SELECT 1 FROM pg_database WHERE datname = 'tribes'")" = 1 ] || sql -c "CREATE DATABASE tribes OWNER tribes"
    sql -d tribes -c "CREATE EXTENSION IF NOT EXISTS postgis"
}

start() {
    start_postgres
    [ -d "$ROOT/server/node_modules" ] || (cd "$ROOT/server" && npm ci --no-audit --no-fund)
    mkdir -p "$RUN"
    local name script url
    while IFS=: read -r name script url; do
        running "$name" && continue
        nohup node "$ROOT/$script" >"$RUN/$name.log" 2>&1 &
        echo $! >"$RUN/$name.pid"
    done <<<"$SERVICES"
    while IFS=: read -r name script url; do
        for _ in $(seq 60); do
            running "$name" || break
            answers "$url" && continue 2
            sleep 1
        done
        echo "$name did not start; logs:" >&2
        tail -n 50 "$RUN"/*.log >&2
        stop
        exit 1
    done <<<"$SERVICES"
    echo "services running (logs in $RUN)"
}

stop() {
    local name script url pid
    while IFS=: read -r name script url; do
        if running "$name"; then
            pid="$(cat "$RUN/$name.pid")"
            kill "$pid"
            for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
        fi
        rm -f "$RUN/$name.pid"
    done <<<"$SERVICES"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
