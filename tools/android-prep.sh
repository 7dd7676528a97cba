#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run by exec-maven-plugin at generate-sources:
#  1. fetches the AARs and jars of tools/android-deps.txt (one nested Maven call) and unzips their
#     classes into target/classes, or target/test-classes for the test ones;
#  2. links app + library resources with Debian's aapt (v1) against Android 10's framework-res into
#     target/android/resources.ap_ and generates the libraries' R classes into
#     target/generated-sources/android-r; the app's committed R.java stays (res/values/public.xml
#     pins its ids, and this fails if aapt gave others);
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
# usage: android-prep.sh <basedir> <build-dir> <application-id>
set -euo pipefail
B=$1 T=$2 APP_ID=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
A=$T/android STAMP=$T/android/.stamp
mkdir -p $A $T/classes $T/test-classes
if [ -f $STAMP ] && [ -z "$(find $B/pom.xml $B/tools $B/src/main/res $B/src/main/assets $B/src/main/AndroidManifest.xml -newer $STAMP | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi

# 1. fetch and unzip
D=$A/deps; rm -rf $D; mkdir -p $D/aar
{
  echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
  grep -v '^#' $B/tools/android-deps.txt | while IFS=: read -r g a v t s; do
    [ "$t" = test ] && { s=test; t=; }
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type><scope>${s:-compile}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo '</dependencies></project>'
} > $D/pom.xml
mvn -B -q -f $D/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory=$D/files -Dmdep.useSubDirectoryPerScope=true -Dmdep.prependGroupId=true
n=0
for f in $D/files/*/*; do
  out=$T/classes; [ "$(basename $(dirname $f))" = test ] && out=$T/test-classes
  case $f in
    *.jar) unzip -qo $f -d $out ;;
    *.aar) x=$D/aar/$(basename $f .aar); unzip -qo $f -d $x
           for j in $x/classes.jar $x/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done ;;
  esac
  n=$((n+1))
done
echo "android-prep: unzipped $n artifacts"

# 2. resources. Library res are copied so that aapt2's <id name="x"/> can be rewritten for aapt v1.
rm -rf $A/res $A/r-all; mkdir -p $A/res $A/r-all
sed "s/\${applicationId}/$APP_ID/g" $B/src/main/AndroidManifest.xml > $A/AndroidManifest.xml
RES=(-S $B/src/main/res); PKGS=()
for d in $D/aar/*/; do
  name=$(basename $d)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then cp -r $d/res $A/res/$name; RES+=(-S $A/res/$name); fi
  [ -s $d/R.txt ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
find $A/res -path '*/values*/*.xml' -print0 | xargs -0 sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'

# Android 10's framework-res lacks android:lStar (API 31), which library colours use: a shim
# "android" package declares it at its real id. It must be the first -I.
S=$A/shim; mkdir -p $S/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $S/res/values/public.xml
aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $A/framework-shim.apk
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_ID" | paste -sd:)
rm -f $A/resources.ap_
aapt package -f --auto-add-overlay --no-version-vectors -M $A/AndroidManifest.xml \
  -I $A/framework-shim.apk -I $FW "${RES[@]}" -A $B/src/main/assets \
  -m -J $A/r-all --extra-packages "$EXTRA" -F $A/resources.ap_ > $A/aapt.log 2>&1 \
  || { grep -v "has no default translation" $A/aapt.log >&2; exit 1; }

# the committed R.java stays: each of its ids must be the one aapt gave
APP_R=$A/r-all/$(echo $APP_ID | tr . /)/R.java
ids() { grep -o '[A-Za-z_]*=0x[0-9a-f]*' "$1" | sort; }
missing=$(comm -23 <(ids $B/src/main/java/$(echo $APP_ID | tr . /)/R.java) <(ids $APP_R))
[ -z "$missing" ] || { echo "R.java ids that aapt gave otherwise: $missing" >&2; exit 1; }
rm $APP_R
rm -rf $T/generated-sources/android-r; mkdir -p $T/generated-sources; cp -r $A/r-all $T/generated-sources/android-r

# 3. Robolectric (assets travel inside the resource APK)
P=$T/test-classes/com/android/tools; mkdir -p $P
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $A/AndroidManifest.xml $A/resources.ap_ $APP_ID > $P/test_config.properties
touch $STAMP
