#!/bin/bash
# Builds SnowPlayer HD and runs it under Robolectric with the stand-ins of stubs/, inside a
# private network namespace that has loopback only.
#   ./run.sh test [MAVEN ARGS]   run the tests (e.g. -Dtest=WelcomeActivityTest)
#   ./run.sh start [FILE]        start the app from its launcher; input lines from FILE or stdin
set -e
cd "$(dirname "$0")"
mode=${1:-test}
shift || true

# Online step: fetch every dependency and plugin, build, and write the test class path.
mvn -B -q -DskipTests test
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt

exec unshare -n bash -c '
set -e
trap "kill \$(jobs -p) 2>/dev/null" EXIT
ip link set lo up
ip link set lo multicast on
ip route add 239.0.0.0/8 dev lo src 127.0.0.1
# UPnP discovery sends from non-loopback addresses only: a documentation address on lo.
ip addr add 192.0.2.1/32 dev lo
java stubs/server/ServiceStub.java stubs/server > target/server.log 2>&1 &
java stubs/upnp/Gateway.java > >(sed -u "s/^/[gateway] /") 2>&1 &
for port in 80 8080 8081 49000; do
  until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
done
if [ "$0" = test ]; then
  mvn -o -B test "$@"
else
  java ${START_JAVA_OPTS} -Drobolectric.usePreinstrumentedJars=false -Duser.timezone=Asia/Tokyo \
       -Djava.library.path=target/native -Djdk.net.hosts.file=stubs/hosts -Dstart.input="${1:-/dev/stdin}" \
       -cp target/test-classes:target/classes:$(cat target/classpath.txt) \
       org.junit.runner.JUnitCore garlavel.snowplayerhd.StartExample \
       2> >(grep -v "^Intent = .*Matching wrappers" >&2)
fi
' "$mode" "$@"
