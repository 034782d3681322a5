#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class
# paths, links the app's and their resources with aapt (R.java and
# target/resources.ap_), and makes the help servers' stand-in's key.
# Arguments: the key store file and its password.
set -e
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS=""
for kind in main test; do
    dest=$T/classes
    [ $kind = test ] && dest=$T/test-classes
    for aar in $T/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        x=$T/aar/x/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $dest
        if [ $kind = main ]; then
            [ -d "$x/res" ] && RES="$RES -S $x/res"
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
            [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$PKGS" -F $T/resources.ap_
if [ ! -f "$1" ]; then
    keytool -genkeypair -alias help -keyalg RSA -validity 3650 -dname CN=help.example \
        -ext SAN=dns:help.example,dns:www.vendor.example -storetype PKCS12 \
        -keystore "$1" -storepass "$2" > /dev/null 2>&1
fi
