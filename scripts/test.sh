#!/usr/bin/env bash
# Builds the app and runs its tests against the services on this machine, started here and stopped after.
set -eu
cd "$(dirname "$0")/.."
bash scripts/services.sh start
trap 'bash scripts/services.sh stop' EXIT
mvn -B test "$@"
