#!/usr/bin/env bash
# The Android part of the build, run by Maven (exec-maven-plugin) in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/, links the app's resources and assets with
# Debian's aapt against framework-res, writes the R classes, and tells Robolectric where the manifest and resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
AAR=$T/aar
X=$T/aar-unpacked
GEN=$T/generated-sources/aapt
mkdir -p "$X" "$GEN" $T/classes $T/test-classes/com/android/tools

# 1. AAR classes (classes.jar and libs/*.jar) into the class output folders
for scope in compile runtime provided test; do
  [ -d "$AAR/$scope" ] || continue
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for a in "$AAR/$scope"/*.aar; do
    d=$X/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
      done
    fi
    echo "$scope $d" >> $T/aar-list.tmp
  done
done
sort -u $T/aar-list.tmp > $T/aar-list; rm -f $T/aar-list.tmp

# 2. one aapt run: the app's res first (it wins on duplicates), then each AAR's res
res_args=(-S src/main/res)
pkgs=si.meldefen.feelif.feeliflib
while read -r scope d; do
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(awk -F'package="' 'NF > 1 { split($2, a, "\""); print a[1]; exit }' "$d/AndroidManifest.xml")
    echo "$p $d/R.txt" >> $T/aar-packages.tmp
  fi
done < $T/aar-list
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" -A src/main/assets \
  --extra-packages "$pkgs" -0 wav -0 mp3 -0 MP3 -0 ttf -0 otf \
  -J "$GEN" --output-text-symbols $T -F $T/resources.ap_

# 3. the AARs' own R classes, each cut down to the names in its R.txt, with the linked values
python3 - "$T/R.txt" "$GEN" $T/aar-packages.tmp <<'EOF'
import sys, os, collections
values = {}
for line in open(sys.argv[1]):
    t, cls, name, val = line.rstrip('\n').split(' ', 3)
    values[(cls, name)] = (t, val)
byPkg = collections.defaultdict(set)
for line in sorted(set(open(sys.argv[3]))):
    pkg, rtxt = line.split()
    for l in open(rtxt):
        parts = l.split(' ', 3)
        if len(parts) == 4:
            byPkg[pkg].add((parts[1], parts[2]))
for pkg, names in byPkg.items():
    classes = collections.defaultdict(list)
    for cls, name in sorted(names):
        if (cls, name) in values:
            t, val = values[(cls, name)]
            classes[cls].append('public static final %s %s = %s;' % (t, name, val.strip()))
    d = os.path.join(sys.argv[2], *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\npublic final class R {\n' % pkg)
        for cls, lines in classes.items():
            f.write('public static final class %s {\n%s\n}\n' % (cls, '\n'.join(lines)))
        f.write('}\n')
EOF
rm -f $T/aar-packages.tmp

# 4. Robolectric reads the linked resources and assets from here
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=si.meldefen.feelif.world
EOF
