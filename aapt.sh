#!/bin/sh
# Makes R for the app and its Android libraries, and the resource apk Robolectric loads.
# Arguments: project dir, unpacked libraries dir, R source dir, framework-res.apk, target dir.
set -e
base=$1; libs=$2; gen=$3; framework=$4; target=$5
res="-S $base/src/main/res"
packages=""
for dir in "$libs"/*/; do
  case $dir in */androidx*) continue ;; esac
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  [ -f "$dir/AndroidManifest.xml" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" $res \
  --extra-packages "${packages#:}" -J "$gen" -F "$target/resources.ap_"
# the indicator apklib is sources: its CirclePageIndicator compiles against this SDK, the rest is left out
src=$(ls -d "$libs"/com_viewpagerindicator*/src)
rm -rf "$target/libs/indicator-src"
mkdir -p "$target/libs/indicator-src"
cp -r "$src"/. "$target/libs/indicator-src"
rm -f "$target"/libs/indicator-src/com/viewpagerindicator/IcsLinearLayout.java \
  "$target"/libs/indicator-src/com/viewpagerindicator/TabPageIndicator.java \
  "$target"/libs/indicator-src/com/viewpagerindicator/IconPageIndicator.java
