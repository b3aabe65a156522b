#!/usr/bin/env python3
"""Run after adding resources. Writes RES/values/ids.xml and RES/values/public.xml: every resource defined under RES pinned to
its value in the given R (src/main/java/com/talrerio/doyou/R.java). usage: genpublic.py [RES]"""
import os, re, sys, glob
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = sys.argv[1] if len(sys.argv) > 1 else ROOT + '/src/main/res'
given = {}
cur = None
for line in open(ROOT + '/src/main/java/com/talrerio/doyou/R.java', encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cur != 'styleable': given[(cur, m.group(1))] = m.group(2)
defined = {}   # (type, rname) -> xml name
def add(t, n): defined[(t, n.replace('.', '_'))] = n
ids = set()
for f in glob.glob(res + '/*/*'):
    d = os.path.basename(os.path.dirname(f)); base = os.path.basename(f)
    typ = d.split('-')[0]
    name = base.split('.')[0]
    if typ in ('layout', 'drawable', 'anim', 'raw', 'menu', 'color', 'xml') and not (typ == 'color' and False):
        add(typ, name)
    if f.endswith('.xml') and typ in ('layout', 'drawable', 'menu', 'anim', 'color'):
        ids.update(re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()))
    if typ == 'values' and base not in ('public.xml', 'ids.xml'):
        s = open(f, encoding='utf-8').read()
        s = re.sub(r'<!--.*?-->', '', s, flags=re.S)
        for t, n in re.findall(r'<(string|color|dimen|style|bool|integer|plurals)\s+name="([\w.]+)"', s): add(t, n)
        for n in re.findall(r'<(?:string-array|integer-array|array)\s+name="(\w+)"', s): add('array', n)
        for n in re.findall(r'<attr\s+name="(\w+)"', s): add('attr', n)
        for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', s):
            if t == 'id': ids.add(n)
            else: add(t, n)
        ids.update(re.findall(r'<enum\s+name="(\w+)"', s))
# ids referenced by Java code
for dp, dn, fn in os.walk(ROOT + '/src/main/java'):
    for x in fn:
        if x.endswith('.java') and x != 'R.java':
            ids.update(re.findall(r'\bR\.id\.(\w+)', open(os.path.join(dp, x), encoding='utf-8', errors='replace').read()))
ids = sorted(i for i in ids if ('id', i) in given)
for i in ids: defined[('id', i)] = i
with open(res + '/values/ids.xml', 'w', encoding='utf-8') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated: every id that a layout creates or the code reads. -->\n<resources>\n')
    for i in ids: o.write('    <item type="id" name="%s"/>\n' % i)
    o.write('</resources>\n')
missing = []
with open(res + '/values/public.xml', 'w', encoding='utf-8') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated: each resource pinned to its value in the given R. -->\n<resources>\n')
    for (t, rn), n in sorted(defined.items()):
        v = given.get((t, rn))
        if v is None: missing.append('%s/%s' % (t, n)); continue
        o.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    o.write('</resources>\n')
if missing: print('not in the given R (left unpinned):', ' '.join(missing))
