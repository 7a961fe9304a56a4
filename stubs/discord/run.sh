#!/usr/bin/env bash
# Discord stand-in: makes, in the ignored folder target/discord-stand-in/, its self-signed key
# store, a trust store holding its certificate for the bot, and a hosts file that maps discord.com
# to this machine; then starts the stand-in (see src/discordstandin/DiscordStandIn.java), which
# reads chat lines on its standard input. With the argument "files" it only makes the files.
set -eu
cd "$(dirname "$0")/../.."
dir=target/discord-stand-in
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/keystore.p12"
  keytool -genkeypair -alias discord -keyalg RSA -keysize 2048 -validity 3650 -dname CN=discord.com \
    -ext SAN=dns:discord.com,ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass standin
  keytool -exportcert -alias discord -keystore "$dir/keystore.p12" -storepass standin -file "$dir/discord.crt"
  keytool -importcert -noprompt -alias discord -file "$dir/discord.crt" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass standin
fi
printf '127.0.0.1 discord.com localhost\n' > "$dir/hosts"
[ "${1:-}" = files ] && exit 0
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile="$dir/classpath.txt"
exec java -cp "target/classes:target/test-classes:$(cat "$dir/classpath.txt")" discordstandin.DiscordStandIn \
  "$(sed -n 's/^discord.token=//p' settings.properties)" "$dir/keystore.p12" standin
