#!/usr/bin/env bash
# Builds the app and starts it from its launcher intent under Robolectric, with the server
# stand-in (stubs/standin). It prints each screen and reads actions from standard input; see
# src/test/java/host/AppHost.java for the list.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/standin/hosts \
    -Djavax.net.ssl.trustStore=target/standin/standin.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -Djavax.net.ssl.trustStoreType=PKCS12 "$@" \
    -cp "target/test-classes:target/classes:target/aars/monitor/classes.jar:$(cat target/classpath.txt)" host.AppHost
