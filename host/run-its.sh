#!/bin/sh
# Runs the *IT tests inside the assembled Eclipse IDE: the bundle plus the test fragment (target/*-tests.jar,
# whose IdeTestRunner starts with the workbench), a fresh workspace and server folder under target/it.
# Fails when a test fails; the reports are in target/it/reports. Called by mvn verify (integration-test).
# ISON_IT=<regex> runs only the test classes whose names match, e.g. ISON_IT=".*Comet4NewWizardIT".
set -e
H=$(cd "$(dirname "$0")" && pwd)
T=$H/../target
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"
fi
rm -rf "$T/it"
mkdir -p "$T/it/reports"
# the tests' own secure storage, with a master password that needs no prompt
echo "ison-it-$$" > "$T/it/storage-password"
python3 "$H/gen-config.py" "$T/it/configuration" "$T"/com.velvilia.ison-*[0-9].jar "$T"/com.velvilia.ison-*-tests.jar
# target/it is laid out as an install of its own (configuration/ beside plugins/): the plug-in finds its jar there
# to unzip the documentation, and the configuration of host/start.sh (host/configuration) is not a parent of it.
# It is copied after gen-config.py has put the bundle and the test fragment into host/plugins.
cp -al "$H/plugins" "$T/it/plugins" 2>/dev/null || cp -a "$H/plugins" "$T/it/plugins"
# a run that hangs (a dialog no test closes, a deadlock) is ended: CI must not wait for it
exec timeout -k 30 25m java -Xmx1g -Dison.server.dir="$T/it/server" -Dison.test.report="$T/it/reports" -Dison.test.classes="${ISON_IT:-.*}" $JAVA_OPTS \
  -jar "$T"/it/plugins/org.eclipse.equinox.launcher-*.jar -configuration "$T/it/configuration" -data "$T/it/ws" \
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash \
  -eclipse.keyring "$T/it/secure_storage" -eclipse.password "$T/it/storage-password" "$@"
