#!/usr/bin/env bash
# Starts the app: the services, then the launcher in its host here (Robolectric), which renders its
# first screen to target/start.png and prints the texts it shows.
set -eu
cd "$(dirname "$0")/.."
bash scripts/services.sh start
trap 'bash scripts/services.sh stop' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
