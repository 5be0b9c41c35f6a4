#!/bin/bash
# Installs what the build needs on a new Debian machine, and the stand-in device files:
# /system/bin/cat with the phone's cpuinfo beside it (stubs/device).
set -e
here=$(cd "$(dirname "$0")" && pwd)
need=""
for p in aapt android-framework-res libbox2d-dev g++ maven openjdk-17-jdk-headless; do
	dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y $need
fi
mkdir -p /system/bin
install -m 755 "$here/device/cat" /system/bin/cat
install -m 644 "$here/device/cpuinfo" /system/bin/cpuinfo
