#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes,
# and Debian's aapt makes R (for the app and every AAR package) and the resource apk.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(); pkgs="com.prirarix.baselib:com.prirarix.calendar:com.prirarix.fileselector:com.fenvolix.school"
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
# The backend stand-in's TLS key (stubs/server) and a trust store that holds its certificate.
if [ ! -f $t/stub-trust.p12 ]; then
  rm -f $t/stub-tls.p12 $t/stub.crt
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore $t/stub-tls.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass -noprompt
  keytool -exportcert -alias stub -keystore $t/stub-tls.p12 -storepass stubpass -file $t/stub.crt
  keytool -importcert -alias stub -file $t/stub.crt -keystore $t/stub-trust.p12 -storetype PKCS12 \
    -storepass stubpass -noprompt
fi
