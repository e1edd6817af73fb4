#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin at generate-sources).
# Unpacks each AAR dependency (its classes into target/classes, or target/test-classes when only
# the tests use it), compiles every res/ with Debian's aapt2, links them against framework-res.apk
# into target/android/resources.ap_, writes com.alvivik.beatcreate.R and com.alvivik.beatlib.R
# (same ids) and each library's R with its own symbols, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; W=$T/android; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$W/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

changed=1
if [ -f "$W/resources.ap_" ] && cmp -s "$T/aars-all.txt" "$W/aars.prev" \
   && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$W/resources.ap_" | head -1)" ]; then
  changed=0
fi

libs=()
IFS=: read -r -a aars < "$T/aars-all.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$W/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then unzip -q -o "$aar" -d "$d"; fi
  if [ "$changed" = 1 ]; then
    dest=$T/test-classes
    if grep -qF "$aar" "$T/aars-main.txt"; then dest=$T/classes; fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
  fi
  if grep -qF "$aar" "$T/aars-main.txt" && [ -d "$d/res" ]; then
    [ -f "$d.zip" ] || aapt2 compile --dir "$d/res" -o "$d.zip"
    libs=("-R" "$d.zip" "${libs[@]}")   # deepest dependency first, the app last
  fi
done
[ "$changed" = 1 ] || exit 0

rm -f "$W/app.zip"
aapt2 compile --dir src/main/res -o "$W/app.zip"
aapt2 link -o "$W/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$W/app.zip" --java "$GEN" --custom-package com.alvivik.beatcreate \
  --extra-packages com.alvivik.beatlib --output-text-symbols "$W/R.txt"

python3 - "$W" "$GEN" <<'PY'
import os, re, sys, glob
w, gen = sys.argv[1], sys.argv[2]
final = {}
for line in open(os.path.join(w, 'R.txt')):
    p = line.split(' ', 3)
    final[(p[1], p[2])] = p[3].strip()
by_pkg = {}
for rtxt in glob.glob(os.path.join(w, 'aar', '*', 'R.txt')):
    d = os.path.dirname(rtxt)
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
    syms = by_pkg.setdefault(m.group(1), {})
    for line in open(rtxt):
        p = line.split(' ', 3)
        if len(p) == 4 and (p[1], p[2]) in final:
            syms[(p[1], p[2])] = p[0]
for pkg, syms in by_pkg.items():
    if not syms:
        continue
    kinds = {}
    for (kind, name), typ in syms.items():
        kinds.setdefault(kind, []).append((typ, name))
    out = ['package %s;' % pkg, 'public final class R {']
    for kind in sorted(kinds):
        out.append('  public static final class %s {' % kind)
        for typ, name in sorted(kinds[kind], key=lambda t: t[1]):
            out.append('    public static final %s %s = %s;' % (typ, name, final[(kind, name)]))
        out.append('  }')
    out.append('}')
    path = os.path.join(gen, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, 'R.java'), 'w').write('\n'.join(out) + '\n')
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$W/resources.ap_
android_custom_package=com.alvivik.beatcreate
PROPS
cp "$T/aars-all.txt" "$W/aars.prev"
