#!/usr/bin/env bash
# Starts the PLC stand-in on a local port and runs the example against it.
# Usage: bash example/run.sh LICENCE_USER LICENCE_KEY [PORT]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile
classes=target/classes:target/test-classes
port=${3:-10102}
java -cp "$classes" plcstandin.PlcStandIn "$port" &
plc=$!
trap 'kill $plc' EXIT
sleep 1
java -cp "$classes" Example "$1" "$2" 127.0.0.1 "$port"
