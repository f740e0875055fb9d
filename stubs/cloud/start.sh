#!/usr/bin/env bash
# Starts the cloud stand-ins (server.js: DynamoDB, S3, Cognito, SNS and the app's backend) in the
# background on 127.0.0.1, installing them first if needed, and prints the setting that points
# the app at them:  eval "$(stubs/cloud/start.sh)"  exports FAMCAL_CLOUD and FAMCAL_CLOUD_PID;
# kill "$FAMCAL_CLOUD_PID" stops them.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d node_modules ]; then
  npm ci --no-audit --no-fund >&2
fi
log="${TMPDIR:-/tmp}/famcal-cloud.$$.log"
node server.js </dev/null >"$log" 2>&1 &
pid=$!
for _ in $(seq 1 100); do
  url=$(grep -o 'http://127\.0\.0\.1:[0-9]*' "$log" || true)
  if [ -n "$url" ]; then
    echo "export FAMCAL_CLOUD=$url FAMCAL_CLOUD_PID=$pid"
    exit 0
  fi
  if ! kill -0 "$pid" 2>/dev/null; then break; fi
  sleep 0.2
done
cat "$log" >&2
kill "$pid" 2>/dev/null || true
echo "the cloud stand-ins did not start" >&2
exit 1
