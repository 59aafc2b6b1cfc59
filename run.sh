#!/usr/bin/env bash
# Starts the Eclipse 4.38 workbench with the SQL tuner plug-in and the stand-ins (stubs/).
#   ./run.sh            build what is missing, start the workbench; closing it ends the script
#   ./run.sh test       start it with the workbench tests (tests/), which print "N passed, N failed" and close it;
#                       exits non-zero when a test fails or none ran
# Without a display, Xvfb is started on :99 and stopped at the end.
# env: PLUGINS (default runtime/target/eclipse/plugins), OUT (default ./out), TEST_FILTER (part of a test class name),
#      DB_SETTINGS (the datasource settings file the datasource stand-in reads; default: the one in the stubs bundle)
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
MODE="${1:-start}"
PLUGINS="${PLUGINS:-$HERE/runtime/target/eclipse/plugins}"
OUT="${OUT:-$HERE/out}"
RUN="$OUT/run-$MODE"

[ -d "$PLUGINS" ] || (cd "$HERE" && mvn -B -q package -DskipTests)

rm -rf "$RUN"; mkdir -p "$RUN/configuration" "$RUN/workspace" "$RUN/home"

# ---- configuration/config.ini from the assembled jars (start levels as an SDK's bundles.info) -----------
FW=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher-[0-9]*.jar)
STARTS="org.apache.felix.scr:2 org.eclipse.equinox.common:2 org.eclipse.equinox.event:2 org.eclipse.core.runtime:4"
entries=()
for j in "$PLUGINS"/*.jar; do
  [ "$j" = "$FW" ] || [ "$j" = "$LAUNCHER" ] && continue
  case "$(basename "$j")" in
    com.lanronia.sqltuner.ui.tests-*|junit-*|opentest4j-*|apiguardian-*) [ "$MODE" = test ] || continue ;;
  esac
  s=''
  for spec in $STARTS; do
    case "$(basename "$j")" in "${spec%:*}"-[0-9]*) s="@${spec##*:}:start" ;; esac
  done
  entries+=("reference:file:$j$s")
done
{
  printf 'osgi.bundles='; (IFS=','; printf '%s' "${entries[*]}" | sed 's/,/,\\\n  /g'); echo
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$RUN/configuration/config.ini"

# ---- X server when there is no display --------------------------------------------------------------------
XPID=""
if [ -z "${DISPLAY:-}" ] || [ "$MODE" = test ]; then
  rm -f "$RUN/display"
  Xvfb -displayfd 3 -screen 0 1280x900x24 -nolisten tcp 3> "$RUN/display" > "$OUT/xvfb-$MODE.log" 2>&1 &
  XPID=$!
  for _ in $(seq 100); do [ -s "$RUN/display" ] && break; sleep 0.1; done
  export DISPLAY=":$(head -1 "$RUN/display")"
fi
trap '[ -n "$XPID" ] && kill "$XPID" 2>/dev/null || true' EXIT
export GDK_BACKEND=x11 NO_AT_BRIDGE=1 HOME="$RUN/home"

ARGS=(-Xmx2g -Duser.home="$RUN/home" -Dosgi.framework="file:$FW")
[ -n "${DB_SETTINGS:-}" ] && ARGS+=(-Dsqltuner.datasources="$DB_SETTINGS")
if [ "$MODE" = test ]; then
  rm -f "$OUT/workbench-tests.txt"
  ARGS+=(-Dsqltuner.tests.report="$OUT/workbench-tests.txt" -Dsqltuner.tests.filter="${TEST_FILTER:-}")
fi
rc=0
timeout "${TIMEOUT:-1800}" java "${ARGS[@]}" -jar "$LAUNCHER" -configuration "$RUN/configuration" \
  -data "$RUN/workspace" -consoleLog "${@:2}" || rc=$?
if [ "$MODE" = test ]; then
  [ -f "$OUT/workbench-tests.txt" ] || { echo "the workbench tests did not run (see $RUN/workspace/.metadata/.log)"; exit 1; }
  grep -q ' 0 failed' "$OUT/workbench-tests.txt" && ! grep -q '^0 passed' "$OUT/workbench-tests.txt" || exit 1
fi
exit $rc
