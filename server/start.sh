#!/usr/bin/env bash
# Starts PostgreSQL and, on it, the parse-server that the app's parse_* settings name
# (http://127.0.0.1:1337/parse/); returns once the server answers. Run it again at will.
set -e
cd "$(dirname "$0")"
url=http://127.0.0.1:1337/parse
pg_ctlcluster 15 main start >/dev/null 2>&1 || true
until pg_isready -q -h 127.0.0.1; do sleep 1; done
sql() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'potential'")" = 1 ] ||
    sql "CREATE ROLE potential LOGIN PASSWORD 'potential'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'potential'")" = 1 ] ||
    sql "CREATE DATABASE potential OWNER potential"
curl -sf $url/health >/dev/null && exit 0
nohup node_modules/.bin/parse-server --appId potential --clientKey potential-client-key \
    --masterKey potential-master-key --host 127.0.0.1 --port 1337 --mountPath /parse \
    --serverURL $url --allowClientClassCreation true \
    --databaseURI postgres://potential:potential@127.0.0.1:5432/potential \
    > /tmp/parse-server.log 2>&1 &
for i in $(seq 90); do
    curl -sf $url/health >/dev/null && exit 0
    sleep 1
done
cat /tmp/parse-server.log
exit 1
