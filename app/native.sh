#!/bin/bash
# Builds the app's JNI libraries for the host JVM into app/target/native: liboutline.so
# (renderscript.NativeOutline) and libwebp.so (bifrost.Bifrost, over the system's libwebp:
# Debian's libwebp-dev). The tests find them through -Djava.library.path=app/target/native.
set -e
app=$(cd "$(dirname "$0")" && pwd); root=$(dirname "$app"); out=$app/target/native
src=$root/src/main/native
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
flags=(-O2 -shared -fPIC -Wall -Wl,--no-undefined -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
gcc "${flags[@]}" -o "$out/liboutline.so" "$src/outline.c" -lm
gcc "${flags[@]}" -o "$out/libwebp.so" "$src/webp.c" -lwebp
