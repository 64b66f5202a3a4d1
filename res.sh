#!/bin/sh
# Unpacks the AARs (classes onto target/classes, resources beside them) and makes R.java and the
# resource APK with Debian's aapt from src/main/res and every AAR's res.
set -e
T=target
R=${R_OUT:-$T}
if [ ! -f $T/aar/.done ]; then
  for f in $T/aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -qo "$f" -d $T/aar/$n; done
  mkdir -p $T/classes
  for j in $T/aar/*/classes.jar; do unzip -qo "$j" -d $T/classes; done
  sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $T/aar/*/res/values*/*.xml 2>/dev/null || true
  touch $T/aar/.done
fi
mkdir -p $R/generated-sources/r
P=$(for m in $T/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
S=""; for d in $T/aar/*/res; do [ -d "$d" ] && S="$S -S $d"; done
aapt package -f -m --auto-add-overlay -J $R/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  $A --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F $R/resources.ap_
