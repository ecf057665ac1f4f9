#!/bin/sh
# Stand-in for the app's servers: makes, in DIR (default target/stub), what the JVM needs to reach
# stubs/server.py under the app's host names: `hosts` (for -Djdk.net.hosts.file), a self-signed
# `cert.pem`/`key.pem` for the six names, and `truststore.jks` (storepass changeit) trusting it.
# Idempotent: files already there are kept.
set -e
DIR=${1:-target/stub}
NAMES="primary.example backup.example assets.example files.forum-app.example backup.forum-app.example updates.example"
mkdir -p "$DIR"
echo "127.0.0.1 $NAMES" > "$DIR/hosts"
if [ ! -s "$DIR/cert.pem" ] || [ ! -s "$DIR/key.pem" ]; then
  SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=primary.example \
    -addext "subjectAltName=${SAN%,}" -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
  rm -f "$DIR/truststore.jks"
fi
if [ ! -s "$DIR/truststore.jks" ]; then
  keytool -importcert -noprompt -alias stub -file "$DIR/cert.pem" \
    -keystore "$DIR/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi
