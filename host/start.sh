#!/bin/sh
# Builds the bundle, assembles an Eclipse 4.31 IDE around it from Maven Central (host/plugins) and starts it
# with the workspace host/ws and the publishing server stand-in's folder host/server (system property
# ison.server.dir; both can be set with ISON_WORKSPACE / ISON_SERVER_DIR). Under Xvfb when there is no display.
#   usage: host/start.sh [--no-build] [eclipse arguments, e.g. -perspective <id>]
set -e
H=$(cd "$(dirname "$0")" && pwd)
if [ "$1" = "--no-build" ]; then shift; else
  (cd "$H/.." && mvn -B -q package -DskipTests)
fi
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" --no-build "$@"
fi
python3 "$H/gen-config.py" "$H/configuration" "$H"/../target/com.velvilia.ison-*[0-9].jar
mkdir -p "${ISON_WORKSPACE:=$H/ws}/.metadata" "${ISON_SERVER_DIR:=$H/server}"
# the connections of the workspace's ISON projects (Eclipse secure storage) are kept with the workspace; the
# secure storage asks for its master password once per start
exec java -Xmx1g -Dison.server.dir="$ISON_SERVER_DIR" $JAVA_OPTS -jar "$H"/plugins/org.eclipse.equinox.launcher-*.jar \
  -configuration "$H/configuration" -data "$ISON_WORKSPACE" \
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash -eclipse.keyring "$ISON_WORKSPACE/.metadata/secure_storage" "$@"
