#!/bin/bash
# The Android steps Maven can't do, run by exec-maven-plugin (generate-sources) from the project dir:
# AAR classes onto the class path, aapt resources + R.java, Robolectric's test_config.properties, the JNI library.
set -euo pipefail
T=target
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian's android-framework-res (API 29)

# 1. AARs (copied by maven-dependency-plugin into target/aars/<scope>/): unpack each, then put its jars'
#    classes into target/classes (compile scope) or target/test-classes (test scope, e.g. androidx.test:monitor).
unjar() { local dest=$1; shift; mkdir -p "$dest"; for j in "$@"; do [ -f "$j" ] && (cd "$dest" && "$JAVA_HOME/bin/jar" xf "$j"); done; rm -f "$dest/META-INF/MANIFEST.MF"; }
for aar in $T/aars/*/*.aar; do
  d=${aar%.aar}; [ "$d" -nt "$aar" ] || { rm -rf "$d"; unjar "$PWD/$d" "$PWD/$aar"; }
done
classes_of() {  # scope, destination; skipped while no .aar is newer than the stamp (copy-dependencies keeps mtimes)
  local stamp=$T/$2/.aar-classes
  [ -f "$stamp" ] && [ -z "$(find $T/aars/$1 -maxdepth 1 -name '*.aar' -newer "$stamp")" ] && return
  unjar "$PWD/$T/$2" "$PWD"/$T/aars/$1/*/classes.jar "$PWD"/$T/aars/$1/*/libs/*.jar && touch "$stamp"
}
classes_of compile classes
classes_of test test-classes

# 2. Resources: app res first (it wins), every library's res as overlays; assets merged; one resource APK.
#    R.java for the app and for each library package that has resources (library code reads its own R).
S_ARGS=(-S src/main/res) PKGS=()
for d in $T/aars/compile/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/assets && mkdir -p $T/assets $T/generated-sources/r
for a in src/main/assets $T/aars/compile/*/assets; do [ -d "$a" ] && cp -r "$a/." $T/assets/; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M $MANIFEST -I $FRAMEWORK "${S_ARGS[@]}" \
  -A $T/assets -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_

# 3. Robolectric (non-Gradle build) finds the manifest and the resource APK through this classpath file.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
P

# 4. JNI library, compiled for this machine's architecture; surefire puts target/native on java.library.path.
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" src/main/c/*.c -o $T/native/libNativeImageProcessor.so
