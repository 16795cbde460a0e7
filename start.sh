#!/usr/bin/env bash
# Starts the app: the backend and Mailjet stubs (stubs/) on loopback, then MainActivity in its host,
# Robolectric, with the settings pointing at them. Prints the first screen's texts and writes
# target/first-screen.png; the Mailjet stub's outbox is target/outbox.txt.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
free_port() { python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])'; }
backend_port=$(free_port)
mailjet_port=$(free_port)
key=local-key
secret=local-secret
python3 stubs/backend.py --port "$backend_port" &
backend=$!
python3 stubs/mailjet.py --port "$mailjet_port" --key "$key" --secret "$secret" --outbox target/outbox.txt &
mailjet=$!
trap 'kill $backend $mailjet 2>/dev/null' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dquanerix.backend.url="http://127.0.0.1:$backend_port/api/" \
  -Dquanerix.mailjet.url="http://127.0.0.1:$mailjet_port/" \
  -Dquanerix.mailjet.key="$key" -Dquanerix.mailjet.secret="$secret"
