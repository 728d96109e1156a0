#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by the pom in generate-sources: it unpacks the
# AARs onto the class paths, makes the databases, the assets and the expansion file, runs Debian's
# aapt for R and the resources apk, and compiles the JNI libraries with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/assets" "$T/obb"
mkdir -p "$T/aar" "$T/assets" "$T/obb/src" "$T/classes" "$T/test-classes" "$T/native" "$T/work" "$T/generated-sources/aapt"

unpack() { # aar, folder whose class path gets its classes
  local d="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  return 0
}
res=(); pkgs=()
for a in "$T"/aars/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in "$T"/aars/test/*.aar; do unpack "$a" "$T/test-classes"; done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

# Databases: index.db, dbuser.sqlite and the handwriting model are assets; contents.db goes into
# the expansion file, a zip.
sqlite3 "$T/assets/index.db" < src/main/data/index.sql
sqlite3 "$T/assets/dbuser.sqlite" < src/main/data/dbuser.sql
cp /usr/share/tegaki/models/zinnia/handwriting-zh_CN.model "$T/assets/handwriting-zh_TW.model"
cp -r src/main/assets/. "$T/assets/"
sqlite3 "$T/obb/src/contents.db" < src/main/data/contents.sql
(cd "$T/obb/src" && jar cfM ../main.5.vn.com.elnetec.cvedict.obb contents.db)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

JNI=(-shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
gcc "${JNI[@]}" -o "$T/native/libdataacess.so" src/main/jni/dataacess.c -lsqlite3
gcc "${JNI[@]}" -o "$T/native/libzinniajni.so" src/main/jni/zinniajni.c -lzinnia
