#!/bin/bash
# Starts the stand-in backend server (stubs/server) in the background: builds it if needed,
# makes the TLS key and the app's trust store if missing, and waits until ports 80 and 443
# answer. Does nothing if it already runs. Log: stubs/server/target/server.log
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
T="$DIR/target"
HOSTS="www.shop.example api.shop.example www.shop-api.example shop.example shop-api.example api.shop-api.example api.example apiv1.tables.example tables.shop.example mtest.image-host.example api.weixin.qq.com"
mkdir -p "$T"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# True when the stand-in answers on port 80 (it may have been started from another checkout).
answers() {
    timeout 5 bash -c 'exec 3<>/dev/tcp/127.0.0.1/80 && printf "GET /10013/api/1.4/version HTTP/1.0\r\nHost: www.shop-api.example\r\n\r\n" >&3 && grep -q version_number <&3' 2>/dev/null
}

if answers && port_open 443; then
    echo "stub server already runs"
    exit 0
fi

# Build when the classes are missing or older than the sources.
if [ ! -f "$T/classes/Server.class" ] || [ ! -f "$T/cp.txt" ] \
   || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$T/classes/Server.class" 2>/dev/null)" ]; then
    mvn -q -f "$DIR/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$T/cp.txt"
fi

# Self-signed key with every host as a SAN, and the trust store the app's JVM is given.
if [ ! -f "$T/server.p12" ] || [ ! -f "$T/truststore.p12" ]; then
    rm -f "$T/server.p12" "$T/truststore.p12" "$T/server.crt"
    SAN=""
    for h in $HOSTS; do SAN="$SAN,dns:$h"; done
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" \
        -ext "SAN=${SAN#,}" -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias stub -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -rfc -file "$T/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$T/server.crt" -keystore "$T/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

if port_open 80 || port_open 443; then
    echo "port 80 or 443 is taken by another process" >&2
    exit 1
fi

nohup setsid java -Djava.awt.headless=true -cp "$T/classes:$(cat "$T/cp.txt")" Server "$DIR" "$T/server.p12" changeit \
    > "$T/server.log" 2>&1 < /dev/null &
echo $! > "$T/server.pid"

for i in $(seq 1 120); do
    if answers && port_open 443; then
        echo "stub server started (pid $(cat "$T/server.pid")), log: $T/server.log"
        exit 0
    fi
    if ! kill -0 "$(cat "$T/server.pid")" 2>/dev/null; then
        echo "stub server failed to start:" >&2
        cat "$T/server.log" >&2
        exit 1
    fi
    sleep 0.5
done
echo "stub server did not answer in time, log: $T/server.log" >&2
exit 1
