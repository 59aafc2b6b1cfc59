#!/usr/bin/env bash
# Installs and starts PostgreSQL (Debian's package) on localhost and creates the role and database that the
# datasource settings in stubs/src/main/resources/datasources.properties name. Run as root; safe to run again.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
command -v pg_ctlcluster > /dev/null || apt-get install -y -qq --no-install-recommends postgresql > /dev/null
VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$VER main" || pg_createcluster "$VER" main > /dev/null
pg_ctlcluster "$VER" main start 2> /dev/null || true
for _ in $(seq 30); do su postgres -c "psql -Atc 'select 1'" > /dev/null 2>&1 && break; sleep 1; done
su postgres -c "psql -Atc \"select 1 from pg_roles where rolname='tuner'\"" | grep -q 1 \
  || su postgres -c "psql -c \"create role tuner login password 'tuner'\""
su postgres -c "psql -Atc \"select 1 from pg_database where datname='tuner'\"" | grep -q 1 \
  || su postgres -c "createdb -O tuner tuner"
