#!/usr/bin/env bash
# Creates (anew) the database `online`, owned by the role online/online, on the local PostgreSQL,
# and loads the schema and the seed rows. Run as root or as the postgres user.
set -e
cd "$(dirname "$0")"
as_postgres() { if [ "$(id -un)" = postgres ]; then "$@"; else su postgres -c "$(printf '%q ' "$@")"; fi; }
as_postgres psql -q -v ON_ERROR_STOP=1 -c "DROP DATABASE IF EXISTS online" \
    -c "DO \$\$BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'online') THEN CREATE ROLE online LOGIN PASSWORD 'online'; END IF; END\$\$" \
    -c "CREATE DATABASE online OWNER online"
PGPASSWORD=online psql -q -h localhost -U online -d online -v ON_ERROR_STOP=1 -f schema.sql -f data.sql
