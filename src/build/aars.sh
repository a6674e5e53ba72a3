#!/usr/bin/env bash
# 1) unpack target/aar-files/{main,test}/*.aar into target/aars/<name>/
# 2) extract each classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
# 3) one aapt (v1) run over the app's res + every main AAR's res -> R.java for the app package and
#    every library package (--extra-packages), plus target/resources.ap_ for Robolectric.
set -euo pipefail
JAR=$1; AAPT=$2; FRAMEWORK=$3; MANIFEST=$4; APP_RES=$5; TARGET=$6; GEN_DIR=$7
[ -x "$JAR" ] || JAR=jar   # ${java.home}/bin/jar on a JDK 9+; else from PATH
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

# extract archive $1 into directory $2 (unzip if installed: ~10x faster than a JVM per jar)
x() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

unpack() {  # $1 = aar file, $2 = classes destination
  local aar=$1 dest=$2 name dir j
  name=$(basename "$aar" .aar); dir="$TARGET/aars/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; x "$aar" "$dir"; touch "$dir/.unpacked"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$dest"
  done
  rm -rf "$dest/META-INF"   # only *.version / kotlin_module markers in these jars
}

main_dirs=()
for aar in "$TARGET"/aar-files/main/*.aar; do
  unpack "$aar" "$TARGET/classes"
  main_dirs+=("$TARGET/aars/$(basename "$aar" .aar)")
done
for aar in "$TARGET"/aar-files/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$TARGET/test-classes"
done

# resource priority: app first, then libraries "most dependent first", then the rest
ordered=()
for p in design appcompat-v7 constraint-layout recyclerview-v7 glide; do
  for d in "${main_dirs[@]}"; do case "$(basename "$d")" in *.$p-[0-9]*) ordered+=("$d");; esac; done
done
for d in "${main_dirs[@]}"; do
  case " ${ordered[*]} " in *" $d "*) ;; *) ordered+=("$d");; esac
done

res_args=(-S "$APP_RES")
pkgs=()
for d in "${ordered[@]}"; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  pkg=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class only if it has symbols (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then
    case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac   # e.g. 2 AARs share android.support.graphics.drawable
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  --min-sdk-version 16 --target-sdk-version 23 \
  -J "$GEN_DIR" \
  -F "$TARGET/resources.ap_"
