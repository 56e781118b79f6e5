#!/bin/sh
# Stand-in for the vendor's plugin download server: builds the plugin archives the IDE's settings/plugin.properties
# names into DIR and serves DIR over plain HTTP on 127.0.0.1:PORT (Python's http.server) until killed.
#   bin_sam.zip, bin_7x.zip   toolchain plugins (RG and C Series): the folders arm-gnu-toolchain_5_3_1/ and _4_9_3/
#                             stubs/appdir ships in bin/, whose bin/arm-none-eabi-* run Debian's gcc-arm-none-eabi tools
#   plcSettings.zip           the PLC settings catalogue: the one stubs/appdir ships (files/PLCSettings)
#   rg_series.jplcproplugin, c_series.jplcproplugin   the same toolchain archives for "Install from file"
# Usage: serve.sh DIR [PORT]   (PORT defaults to 8765, the port stubs/appdir/settings/plugin.properties names)
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=$(mkdir -p "$1" && cd "$1" && pwd); port=${2:-8765}
for tc in bin_sam:arm-gnu-toolchain_5_3_1:rg_series bin_7x:arm-gnu-toolchain_4_9_3:c_series; do
  zip=${tc%%:*}; rest=${tc#*:}; name=${rest%%:*}; plugin=${rest#*:}
  rm -f "$dir/$zip.zip"
  (cd "$here/../appdir/bin" && python3 -m zipfile -c "$dir/$zip.zip" "$name")
  cp "$dir/$zip.zip" "$dir/$plugin.jplcproplugin"
done
rm -f "$dir/plcSettings.zip"
(cd "$here/../appdir/files/PLCSettings" && python3 -m zipfile -c "$dir/plcSettings.zip" plcSettings.xml)
echo "plugin server: http://127.0.0.1:$port/ serving $dir"
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$dir"
