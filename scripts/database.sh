#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, creates the databases and
# the user that each given settings file names (default: settings.properties), and loads the
# HLstats stand-in (stubs/hlstats/hlstats_Events_Chat.sql) into the HLstats database.
set -eu
cd "$(dirname "$0")/.."
[ $# -gt 0 ] || set -- settings.properties

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
  for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb-admin ping
fi

setting() { sed -n "s/^$1=//p" "$2"; }
for settings in "$@"; do
  for prefix in db hlstats; do
    database=$(setting "$prefix.url" "$settings" | sed 's|.*/||; s|?.*||')
    user=$(setting "$prefix.user" "$settings")
    password=$(setting "$prefix.password" "$settings")
    mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$database\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL ON \`$database\`.* TO '$user'@'localhost', '$user'@'127.0.0.1';
SQL
  done
  mariadb "$(setting hlstats.url "$settings" | sed 's|.*/||; s|?.*||')" < stubs/hlstats/hlstats_Events_Chat.sql
done
echo "database ready"
