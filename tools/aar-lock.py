"""Flattens the dependency graph of Android libraries (AARs) the way Gradle would
(highest requested version wins, version constraints of the graph's own POMs count),
and prints <dependency> lines for a pom.xml: every AAR with a wildcard exclusion
(Maven can't resolve their POMs itself: exact-version ranges like [1.7.0] clash, and
some POMs name AARs without <type>aar</type>), and the plain jars they need, without
exclusions (Maven resolves those as usual).
Usage: python3 tools/aar-lock.py group:artifact:version ...   (POMs come through mvn)"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from functools import cmp_to_key

NS = '{http://maven.apache.org/POM/4.0.0}'
MISSING = set()   # (g,a) the registry doesn't serve
REPO = os.environ.get('M2_REPO') or os.path.expanduser('~/.m2/repository')

def cmpv(a, b):
    pa = [int(x) if x.isdigit() else x for x in re.split(r'[.\-]', a)]
    pb = [int(x) if x.isdigit() else x for x in re.split(r'[.\-]', b)]
    for x, y in zip(pa, pb):
        if x == y: continue
        if isinstance(x, int) and isinstance(y, int): return x - y
        if isinstance(x, int): return 1       # 1.0.0 > 1.0.0-alpha01
        if isinstance(y, int): return -1
        return (x > y) - (x < y)
    return len(pa) - len(pb)
def vmax(vs): return sorted(vs, key=cmp_to_key(cmpv))[-1]

def pom_path(g, a, v): return f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(coords):
    """Download the POMs of coords (set of (g,a,v)) that aren't here yet, in one mvn run."""
    need = sorted(c for c in coords if not os.path.exists(pom_path(*c)))
    missing = set()
    while need:
        with tempfile.TemporaryDirectory() as d:
            deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                           '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                           for g, a, v in need)
            open(f'{d}/pom.xml', 'w').write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
            r = subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], capture_output=True, text=True)
        if r.returncode == 0: break
        bad = {c for c in need if f'{c[0]}:{c[1]}:pom:{c[2]}' in r.stdout + r.stderr}
        if not bad: sys.exit(r.stdout[-3000:])
        missing |= bad
        need = [c for c in need if c not in bad]
    for c in sorted(missing):
        print('WARNING: not served, left out:', ':'.join(c), file=sys.stderr)
        MISSING.add(c[:2])

def parse(g, a, v):
    """-> (packaging, [(g,a,version,type)], {(g,a): version} constraints)"""
    root = ET.parse(pom_path(g, a, v)).getroot()
    t = lambda e, n, d=None: (e.findtext(NS + n) or d)
    props = {'project.version': v, 'project.groupId': g}
    for p in root.find(NS + 'properties') or []: props[p.tag[len(NS):]] = p.text or ''
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    deps, cons = [], {}
    for d in root.findall(f'{NS}dependencies/{NS}dependency'):
        if t(d, 'scope', 'compile') in ('test', 'provided', 'system') or t(d, 'optional') == 'true': continue
        deps.append((sub(t(d, 'groupId')), t(d, 'artifactId'), clean(sub(t(d, 'version'))), t(d, 'type', 'jar')))
    for d in root.findall(f'{NS}dependencyManagement/{NS}dependencies/{NS}dependency'):
        if t(d, 'scope') != 'import':
            cons[(sub(t(d, 'groupId')), t(d, 'artifactId'))] = clean(sub(t(d, 'version')))
    return t(root, 'packaging', 'jar'), deps, cons

def clean(v):   # "[1.7.0]" / "[1.7.0,1.7.0]" / "[1.0,)" -> lowest version named
    return re.split(r'[,\]\)]', v.lstrip('[('))[0] if v else v

def main(tops):
    want = {}      # (g,a) -> requested versions
    for c in tops:
        g, a, v = c.split(':'); want.setdefault((g, a), set()).add(v)
    while True:
        sel = {k: vmax(vs) for k, vs in want.items()}
        fetch({(g, a, v) for (g, a), v in sel.items()})
        # walk the graph from the tops at the selected versions
        seen, stack, kind, req, cons, jar_excl = set(), [tuple(c.split(':')[:2]) for c in tops], {}, {}, {}, {}
        while stack:
            k = stack.pop()
            if k in seen or k in MISSING: continue
            seen.add(k)
            pk, deps, cs = parse(*k, sel[k])
            kind[k] = 'aar' if pk == 'aar' else 'jar'
            concrete = [(g2, a2, v2) for g2, a2, v2, _ in deps if v2 and '$' not in v2 and (g2, a2) not in MISSING]
            fetch({(g2, a2, sel.get((g2, a2), v2)) for g2, a2, v2 in concrete})
            if kind[k] == 'jar':   # Maven resolves a jar's own dependencies, except AARs it names
                for g2, a2, v2 in concrete: req.setdefault((g2, a2), set()).add(v2)  # counts if in the graph
                concrete = [c for c in concrete if c[:2] not in MISSING and
                            parse(c[0], c[1], sel.get(c[:2], c[2]))[0] == 'aar']
                for g2, a2, _ in concrete: jar_excl.setdefault(k, set()).add((g2, a2))
            else:
                for k2, v2 in cs.items(): cons.setdefault(k2, set()).add(v2)
            for g2, a2, v2 in concrete:
                if (g2, a2) in MISSING: continue
                req.setdefault((g2, a2), set()).add(v2)
                sel.setdefault((g2, a2), v2)
                stack.append((g2, a2))
        new = {k: set(want.get(k, ())) | req.get(k, set()) | (cons.get(k, set()) if k in seen else set()) for k in seen}
        if all(vmax(new[k]) == sel[k] for k in seen):
            break
        want = new
    # AARs in an order where a library comes before those it uses (aapt: the first -S wins)
    order, done = [], set()
    def visit(k):
        if k in done or kind.get(k) != 'aar': return
        done.add(k)
        for g2, a2, _, _ in parse(*k, sel[k])[1]: visit((g2, a2))
        order.append(k)
    for c in tops: visit(tuple(c.split(':')[:2]))
    ex = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    for k in order[::-1] + sorted(k for k in seen if kind[k] != 'aar'):
        g, a = k
        if kind[k] == 'aar':
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{sel[k]}</version><type>aar</type>{ex}</dependency>')
        else:
            ex2 = ''.join(f'<exclusion><groupId>{g2}</groupId><artifactId>{a2}</artifactId></exclusion>' for g2, a2 in sorted(jar_excl.get(k, ())))
            ex2 = f'<exclusions>{ex2}</exclusions>' if ex2 else ''
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{sel[k]}</version>{ex2}</dependency>')

if __name__ == '__main__':
    main(sys.argv[1:])
