#!/usr/bin/env bash
# Runs a command (the tests, or the start) with the stub server and its setting: a hosts file that
# maps the app's server names and this machine's own names to 127.0.0.1, and a trust store for the
# server's self-signed certificate (both made here with keytool, never committed; see README).
set -euo pipefail
cd "$(dirname "$0")/.."
S=target/stub
mkdir -p "$S"
echo "127.0.0.1 www.sailtrack.example api.openweathermap.org localhost $(uname -n)" > "$S/hosts"
if [ ! -f "$S/server.p12" ]; then
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.sailtrack.example -ext SAN=dns:www.sailtrack.example,dns:api.openweathermap.org,dns:localhost,ip:127.0.0.1 \
    -keystore "$S/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$S/server.cer" -keystore "$S/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
"$@"
