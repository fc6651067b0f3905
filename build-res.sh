#!/bin/bash
# Run by Maven: unpacks the AARs' classes; aapt makes target/app.ap_ and the R classes.
set -euo pipefail
T=target
rm -rf $T/aar-x $T/gen-r $T/bin
mkdir -p $T/aar-x $T/gen-r $T/classes $T/test-classes $T/bin
RES=() PKGS=()
unpack() {  # $1 = AAR list, $2 = class folder, $3 = 1 if its resources go into the app
  for aar in $(tr ':' ' ' < "$1"); do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    if [ "$3" = 1 ] && [ -s "$d/R.txt" ]; then
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        RES+=(-S "$d/res")
      fi
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack $T/aars-main.txt $T/classes 1
unpack $T/aars-test.txt $T/test-classes 0
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen-r -F $T/app.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
javac --release 11 -nowarn -d $T/classes $(find $T/gen-r -name R.java)
# The test JVM's PATH, as on a clean device: the host's tools without su.
ln -s /usr/bin/* $T/bin/ && rm -f $T/bin/su
