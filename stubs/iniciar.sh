#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on loopback and stays up until stopped (Ctrl-C):
# H2 in Oracle mode in place of the Oracle server, on port $1 (default 9092), loaded with
# src/main/resources/esquema.sql and stubs/datos.sql; the A20 DSLAM over SSH on port $2 (default
# 2222), serving stubs/a20.cfg; the MEA DSLAM over Telnet on port $3 (default 2323), serving
# stubs/mea.cfg. Both accept the user and password that zalsavel logs in with.
set -eu
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" stubs.Arranque \
    "${1:-9092}" "${2:-2222}" operador '<PASSWORD>' stubs/a20.cfg "${3:-2323}" operador_tn '<PASSWORD>' stubs/mea.cfg
