#!/usr/bin/env bash
# The start: runs the app under Robolectric as a device would (start/java/com/elrino/start/Start.java),
# against the platform stand-in (stubs/platform) unless --platform-url names another server.
# Commands come from standard input, one a line (see README "The start").
# The device's own local services get their stand-in too (stubs/devices; --device-set key=value passes on).
#   bash run.sh [--platform-url URL] [--view-platform] [--manufacturer M] [--model M] [--build-display D] [--storage DIR] [--screens DIR] [--log]
#               [--device-set key=value]... [--sysprop key=value]... [--package NAME]... [--no-root]
set -euo pipefail
cd "$(dirname "$0")"
props=() platform_url="" device_args=() sysprops="" packages=""
while [ $# -gt 0 ]; do
  case $1 in
    --platform-url) platform_url=$2; shift 2 ;;
    --view-platform) view_platform=--view; shift ;;
    --manufacturer) props+=("-Dstart.manufacturer=$2"); shift 2 ;;
    --model)        props+=("-Dstart.model=$2"); shift 2 ;;
    --build-display) props+=("-Dstart.buildDisplay=$2"); shift 2 ;;
    --storage)      props+=("-Dstart.storage=$2"); shift 2 ;;
    --screens)      props+=("-Dstart.screens=$2"); shift 2 ;;
    --log)          props+=("-Dstart.log=true"); shift ;;
    --no-root)      props+=("-Dstart.noRoot=true"); shift ;;
    --device-set)   device_args+=(--set "$2"); shift 2 ;;
    --sysprop)      sysprops+="${sysprops:+,}$2"; shift 2 ;;
    --package)      packages+="${packages:+,}$2"; shift 2 ;;
    *) echo "run.sh: unknown option $1" >&2; exit 2 ;;
  esac
done

bash build/install-tools.sh >&2 < /dev/null # the build tools, once per machine
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test.classpath >&2 < /dev/null
cp="target/test-classes:target/classes:$(cat target/test.classpath)"
export PATH="$PWD/stubs/bin:$PATH" STUBS_SU_LOG="$PWD/target/stubs-su.log" STUBS_SU_ROOT="$PWD/target/stubs-su-root"

pids=()
trap 'kill ${pids[@]+"${pids[@]}"} 2>/dev/null || true' EXIT
java -cp "$cp" stubs.devices.DeviceServices ${device_args[@]+"${device_args[@]}"} > target/devices.log 2>&1 &
pids+=($!)

if [ -z "$platform_url" ]; then
  port=${PLATFORM_PORT:-8099}
  java -cp "$cp" stubs.platform.PlatformServer "$port" ${view_platform:-} > target/platform.log 2>&1 &
  pids+=($!)
  for _ in $(seq 1 50); do
    (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break
    sleep 0.2
  done
  platform_url="http://127.0.0.1:$port/"
  echo "platform stand-in on $platform_url (log: target/platform.log)" >&2
fi

# --add-opens: Robolectric's native graphics decode a file through java.io's FileDescriptor (the kiosk's photo)
java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
  -Dstart.platformUrl="$platform_url" ${props[@]+"${props[@]}"} \
  -Dstart.sysprops="$sysprops" -Dstart.packages="$packages" -Dstubs.obvenia.binderhttpd.port=8092 \
  -cp "$cp" org.junit.runner.JUnitCore com.elrino.start.Start
