#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, resources for aapt2),
# makes the asset databases with sqlite3, then links src/main/res, the assets and the manifest into
# target/resources.ap_ (read by Robolectric) and writes the R classes into target/generated-sources/r.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/assets $T/classes $T/test-classes $T/aar $T/aar-res $T/generated-sources/r
packages=com.jalvibex.library:com.android.lht.com.lhtloginmicroservice
resources=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    dest=$T/classes
    case $name in androidx.test*) dest=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d $dest || [ $? -eq 11 ]
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/aar-res/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/aar-res/$name.zip
    resources+=(-R $T/aar-res/$name.zip)
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
  fi
done
# the asset databases are made from their SQL scripts in src/main/assets-src
for sql in src/main/assets-src/*.sql; do
  db=src/main/assets/$(basename "$sql" .sql)
  if [ ! "$db" -nt "$sql" ]; then rm -f "$db"; sqlite3 "$db" < "$sql"; fi
done
rm -f $T/app-res.zip
aapt2 compile --dir src/main/res -o $T/app-res.zip
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java $T/generated-sources/r --auto-add-overlay \
  --extra-packages "$packages" --stable-ids build/stable-ids.txt \
  "${resources[@]}" -R $T/app-res.zip

# The stub server's own certificate for the host names in stubs/hosts (made again when that file changes),
# the certificate alone (PEM, for curl --cacert) and a trust store holding only it, read by the test JVM
# (javax.net.ssl.trustStore in pom.xml).
if [ ! -f $T/stub-trust.p12 ] || [ stubs/hosts -nt $T/stub-trust.p12 ]; then
  san=$(awk '$1 !~ /^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  rm -f $T/stub-server.p12 $T/stub-trust.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -keystore $T/stub-server.p12 -storetype PKCS12 -storepass stubserver -noprompt
  keytool -exportcert -alias stub -keystore $T/stub-server.p12 -storepass stubserver -rfc -file $T/stub-server.crt
  # no password and no encryption, so that a JVM reads the certificate without javax.net.ssl.trustStorePassword
  keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
    -importcert -noprompt -alias stub -file $T/stub-server.crt -keystore $T/stub-trust.p12 \
    -storetype PKCS12 -storepass stubserver
fi

# The user-service SDK's screens read their layouts from com.android.lht.com.lhtloginmicroservice.R, which
# aapt2 writes from the same resource table as the app's R. Two SDK layouts share their names with the
# app's own (activity_main, activity_sign_up), so they are stored as lht_activity_main.xml and
# lht_activity_sign_up.xml, and the SDK's R gets those layouts' ids under the names its screens use.
sdk_r=$T/generated-sources/r/com/android/lht/com/lhtloginmicroservice/R.java
for name in activity_main activity_sign_up; do
  id=$(grep -o "int lht_$name=0x[0-9a-f]*" $sdk_r | cut -d= -f2)
  sed -i "s/int $name=0x[0-9a-f]*;/int $name=$id;/" $sdk_r
done
