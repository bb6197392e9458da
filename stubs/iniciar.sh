#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on loopback and stays up until stopped (Ctrl-C):
# H2 in Oracle mode in place of the Oracle server, on port $1 (default 9092), loaded with
# src/main/resources/esquema.sql and stubs/datos.sql.
set -eu
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" stubs.Arranque "${1:-9092}"
