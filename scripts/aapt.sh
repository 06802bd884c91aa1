#!/bin/bash
# Packs src/main/res and the manifest into target/resources.ap_ for Robolectric, giving every
# resource the id that the committed R.java names: pass 1 lists what res/ defines, pass 2 packs
# it with those ids pinned in a public.xml.
set -e
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
R=src/main/java/com/cylavan/banma/R.java
OUT=target/aapt
rm -rf "$OUT" && mkdir -p "$OUT/pin/values"
# Pass 1: list what res/ defines.
aapt package -f -M "$MANIFEST" -S src/main/res -I "$FW" -P "$OUT/all.xml" -F "$OUT/pass1.ap_" >/dev/null
# Pin each listed resource that R.java holds to R.java's id.
awk '
  FNR == NR {
    if (match($0, /static final class [a-z]+/)) { t = substr($0, RSTART + 19, RLENGTH - 19) }
    else if (match($0, /static final int [A-Za-z0-9_]+ = -?[0-9]+;/)) {
      split(substr($0, RSTART + 17, RLENGTH - 18), kv, " = "); id[t "/" kv[1]] = kv[2]
    }
    next
  }
  FNR == 1 { print "<resources>" }
  match($0, /<public type="[^"]+" name="[^"]+"/) {
    split(substr($0, RSTART, RLENGTH), a, "\""); type = a[2]; name = a[4]
    key = name; gsub(/\./, "_", key); key = type "/" key
    if (key in id) {
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id[key]
    }
  }
  END { print "</resources>" }
' "$R" "$OUT/all.xml" > "$OUT/pin/values/public.xml"
# Pass 2: the package itself, with those ids.
aapt package -f --auto-add-overlay -M "$MANIFEST" -S "$OUT/pin" -S src/main/res -I "$FW" -F target/resources.ap_
