#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks target/aar/*.aar and target/aar-test/*.aar (copied by
# maven-dependency-plugin), extracts each classes.jar into target/classes resp. target/test-classes,
# runs aapt v1 over app res + every AAR res + app assets -> R.java (app + library packages) and target/resources.ap_.
set -euo pipefail
T=$(cd "${1:?usage: android-res.sh <target-dir> <AndroidManifest.xml> <res-dir> <framework-res.apk> <assets-dir>}" && pwd)
MANIFEST=$2 APP_RES=$3 FRAMEWORK=$4 ASSETS=$5 JAR=${JAR:-jar} AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] || { echo "install them first: apt-get install aapt android-framework-res (see README)" >&2; exit 1; }
res_args=() pkgs=""
unpack() {  # unpack <dir-of-aars> <classes-dir> <use-res: yes|no>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$T/aar-unpacked/$(basename "$aar" .aar)" pkg
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && "$JAR" xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$2" && "$JAR" xf "$d/classes.jar" && rm -rf META-INF)
    [ "$3" = yes ] || continue
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs="$pkgs${pkgs:+:}$pkg"
  done
}
unpack "$T/aar" "$T/classes" yes
unpack "$T/aar-test" "$T/test-classes" no
mkdir -p "$T/generated-sources/r"
echo "aapt package: app res + $(( ${#res_args[@]} / 2 )) AAR res dirs; R.java also for: $pkgs"
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -S "$APP_RES" "${res_args[@]}" -A "$ASSETS" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
