#!/bin/bash
# Stand-in backend starter: makes the certificate, trust store and hosts file when missing, then starts server.py on 127.0.0.1:443.
set -euo pipefail
cd "$(dirname "$0")"
NAMES="apps.company.example apps.server.example apps.service.example api.service.example auth.partner.example localhost"

if [ ! -s server.crt ] || [ ! -s server.key ]; then
  SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done)IP:127.0.0.1
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
    -keyout server.key -out server.crt -subj "/CN=apps.company.example" \
    -addext "subjectAltName=$SAN" -addext "basicConstraints=critical,CA:FALSE" \
    -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  rm -f truststore.p12
fi
if [ ! -s truststore.p12 ]; then
  keytool -importcert -noprompt -alias fakehosts -file server.crt \
    -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null
fi
if [ ! -s hosts ]; then
  for n in $NAMES; do echo "127.0.0.1 $n"; done > hosts
fi

answers() {
  python3 - <<'EOF'
import ssl, sys, urllib.request
ctx = ssl.create_default_context(cafile="server.crt")
try:
    urllib.request.urlopen("https://localhost:443/__received", context=ctx, timeout=2).read()
except Exception:
    sys.exit(1)
EOF
}

if answers; then
  echo "stand-in server already answering on 127.0.0.1:443"
  exit 0
fi
# A server of ours left from an earlier certificate: stop it by its own pid.
if [ -s server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  kill "$(cat server.pid)" || true
  sleep 1
fi
nohup python3 server.py >> server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 1 50); do
  if answers; then
    echo "stand-in server started on 127.0.0.1:443 (pid $(cat server.pid))"
    exit 0
  fi
  sleep 0.2
done
echo "stand-in server did not answer; see $(pwd)/server.log" >&2
exit 1
