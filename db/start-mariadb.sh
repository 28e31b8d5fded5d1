#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it on 127.0.0.1:3306 with
# lower_case_table_names=1, creates the database and its user, and loads the schema.
# Idempotent: a running server is reused. Run as root.
set -eu
cd "$(dirname "$0")/.."
DATADIR=${SCDP_DB_DATADIR:-/var/lib/scdp-mariadb}
SOCKET=$DATADIR/mysqld.sock
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
client() { mariadb --protocol=socket -S "$SOCKET" -uroot "$@"; }
if ! mariadb-admin --protocol=socket -S "$SOCKET" -uroot ping >/dev/null 2>&1; then
    if [ ! -d "$DATADIR/mysql" ]; then
        mkdir -p "$DATADIR"
        chown mysql:mysql "$DATADIR"
        mariadb-install-db --user=mysql --datadir="$DATADIR" --lower-case-table-names=1 >/dev/null
    fi
    /usr/sbin/mariadbd --user=mysql --datadir="$DATADIR" --socket="$SOCKET" --pid-file="$DATADIR/mysqld.pid" \
        --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 \
        --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
        --log-error="$DATADIR/error.log" >/dev/null 2>&1 &
    for _ in $(seq 1 60); do
        mariadb-admin --protocol=socket -S "$SOCKET" -uroot ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
client <<SQL
CREATE DATABASE IF NOT EXISTS scdp CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'scdp'@'localhost' IDENTIFIED BY 'scdp';
CREATE USER IF NOT EXISTS 'scdp'@'127.0.0.1' IDENTIFIED BY 'scdp';
GRANT ALL PRIVILEGES ON scdp.* TO 'scdp'@'localhost';
GRANT ALL PRIVILEGES ON scdp.* TO 'scdp'@'127.0.0.1';
SQL
client scdp < src/main/resources/db/schema-mysql.sql
echo "MariaDB is up on 127.0.0.1:3306 (database scdp)"
