#!/bin/sh
# The start: builds the app and the stand-ins when needed, then runs the TV stand-in (stubs/tv/Tv.java).
# The remote is standard input, one command a line: up down left right enter back menu, type TEXT, click TEXT, shot FILE.
# The screen goes to standard output; the app's and the shop server's own output to standard error.
cd "$(dirname "$0")/.." || exit 1
if [ ! -f target/cp.txt ] || [ ! -f target/aar/monitor/classes.jar ] || [ ! -f target/test-classes/tv/Tv.class ] \
	|| [ -n "$(find pom.xml src stubs -newer target/cp.txt 2>/dev/null | head -1)" ]; then
	mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2 || exit 1
	touch target/cp.txt
fi
# the app's log goes to $TV_LOG, where stubs/bin/logcat reads it when the machine has no logcat
command -v logcat >/dev/null 2>&1 || PATH="$PWD/stubs/bin:$PATH"
TV_LOG="${TV_LOG:-$PWD/target/tv.log}" exec java -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/test-classes:target/classes:$(cat target/cp.txt):target/aar/monitor/classes.jar" tv.Tv
