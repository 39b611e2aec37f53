#!/usr/bin/env bash
# Build step of build/program (generate-sources), in three parts:
#  1. the source lists: build/folders.txt (folders of src/main/java, each with all below it) less
#     build/left-out.txt, as the Ant includes/excludes of javac and the argument file of kotlinc;
#  2. the JNI stand-ins: each stubs/jni/<name>/ is built by gcc into <target>/native/lib<name>.so;
#  3. R: Debian's aapt links the manifest, src/main/res and the AARs' res into <target>/resources.ap_
#     and writes R for the app and every other package that needs one.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
src=$root/src/main/java
gen_r=$target/generated-sources/r
mkdir -p "$target/sources" "$target/native" "$gen_r"

entries() { [ -f "$1" ] && grep -vE '^[[:space:]]*(#|$)' "$1" | sed 's/[[:space:]]*$//;s#/*$##' || true; }

# 1. sources
mapfile -t folders < <(entries "$root/build/folders.txt")
mapfile -t out < <(entries "$root/build/left-out.txt")
{
  for f in "${folders[@]}"; do echo "src/main/java/$f/**"; done
  echo "stubs/java/**"
  echo "${gen_r#"$root/"}/**"
} > "$target/sources/java.includes"
{
  echo "**/*.kt"
  for f in "${out[@]}"; do
    if [ -d "$src/$f" ]; then echo "src/main/java/$f/**"; else echo "src/main/java/$f"; fi
  done
} > "$target/sources/java.excludes"
: > "$target/sources/kotlin.args"
for f in "${folders[@]}"; do
  find "$src/$f" -type f \( -name '*.kt' -o -name '*.java' \)
done | sort -u | while read -r file; do
  rel=${file#"$src/"}
  skip=
  for o in "${out[@]}"; do
    case "$rel" in "$o"|"$o"/*) skip=1 ;; esac
  done
  [ -z "$skip" ] && echo "$file"
done > "$target/sources/kotlin.args"
# kotlin-maven-plugin looks for a .kt file in its source folders before it reads the argument file
mkdir -p "$target/generated-sources/kotlin"
echo "// The compiled Kotlin sources come through target/sources/kotlin.args." \
  > "$target/generated-sources/kotlin/Sources.kt"

# 2. JNI stand-ins
javac_bin=$(readlink -f "$(command -v javac)")
java_home=${JAVA_HOME:-$(dirname "$(dirname "$javac_bin")")}
for dir in "$root"/stubs/jni/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  lib=$target/native/lib$name.so
  if [ ! -f "$lib" ] || [ -n "$(find "$dir" -newer "$lib" -print -quit)" ]; then
    gcc -shared -fPIC -O1 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
        -I"$root/stubs/jni" -o "$lib" "$dir"/*.c
  fi
done

# 3. R and the resource APK
aars=$root/build/aars/target/aar
res_args=()
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  manifest=$dir/AndroidManifest.xml
  [ -f "$manifest" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
  # the first commit's own R classes are the ones built: no second copy
  [ -n "$package" ] && [ ! -f "$src/${package//.//}/R.java" ] && packages+=("$package")
  case "$name" in lifecycle-*|savedstate*|activity*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
mapfile -t own < <(entries "$root/build/r-packages.txt")
packages+=("${own[@]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$root/src/main/res"
rm -rf "$gen_r" && mkdir -p "$gen_r"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$gen_r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
