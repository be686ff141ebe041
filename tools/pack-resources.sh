#!/usr/bin/env bash
# Packs src/main/AndroidManifest.xml and src/main/res into target/resources.apk, the resources
# Robolectric loads, and fails when aapt gives any resource another id than R.java holds.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p target/aapt-r
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I "$framework" \
  -F target/resources.apk -J target/aapt-r

# "type.name id" for every int constant of an R.java, ids in decimal
ids() {
  local type="" line name value
  while IFS= read -r line; do
    if [[ $line =~ static\ final\ class\ ([a-z]+) ]]; then
      type=${BASH_REMATCH[1]}
    elif [[ $line =~ static\ final\ int\ ([A-Za-z0-9_]+)\ *=\ *(0x[0-9a-fA-F]+|[0-9]+)\; ]]; then
      name=${BASH_REMATCH[1]}; value=${BASH_REMATCH[2]}
      echo "$type.$name $((value))"
    fi
  done < "$1"
}

declare -A expected
given=$(ids src/main/java/com/beltedex/welraria/R.java)
packed=$(ids target/aapt-r/R.java)
while read -r key value; do expected[$key]=$value; done <<< "$given"
wrong=0
while read -r key value; do
  if [[ ${expected[$key]:-} != "$value" ]]; then
    echo "R.java gives $key ${expected[$key]:-no id}, aapt gives $value: pin it in res/values/public.xml" >&2
    wrong=1
  fi
done <<< "$packed"
exit $wrong
