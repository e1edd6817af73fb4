#!/usr/bin/env bash
# Runs a command (the tests, or the start) with the stub server (stubs/server) running, and its
# setting: a hosts file that maps the app's server names and this machine's own names to the
# server's loopback address, and a trust store for its self-signed certificate (both made here with
# keytool, never committed; see README). STUB_IP picks another loopback address (default 127.0.0.1).
set -euo pipefail
cd "$(dirname "$0")/.."
S=target/stub
IP=${STUB_IP:-127.0.0.1}
mkdir -p "$S"
echo "$IP www.sailtrack.example api.openweathermap.org localhost $(uname -n)" > "$S/hosts"
if [ ! -f "$S/server.p12" ]; then
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.sailtrack.example -ext SAN=dns:www.sailtrack.example,dns:api.openweathermap.org,dns:localhost,ip:127.0.0.1 \
    -keystore "$S/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$S/server.cer" -keystore "$S/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
mvn -B -q -f stubs/server/pom.xml package
java -jar stubs/server/target/stub-server.jar --host "$IP" --port 443 --keystore "$S/server.p12" \
  --password changeit --seed stubs/server/seed.json > "$S/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
  grep -q "stub server ready" "$S/server.log" && break
  kill -0 $server 2>/dev/null || { cat "$S/server.log"; exit 1; }
  sleep 0.2
done
"$@"
