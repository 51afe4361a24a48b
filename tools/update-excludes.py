#!/usr/bin/env python3
"""Dev-time: rebuilds build-excludes.txt and README.md's left-out section.

Starts from the library copies (the lines of build-excludes.txt under '# library copies'), compiles, adds each file
with errors (with the first names it lacks as its reason), and repeats until the build compiles. Takes some minutes.
  python3 tools/update-excludes.py            from scratch: every other file is tried again
  python3 tools/update-excludes.py --keep     keep the current list, only add the files that now fail
"""
import collections, os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
SRC, OUT = 'src/main/java/', 'target/app-src/'
ERR = re.compile(r'\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java)):\[?(\d+)[,:](\d+)\]?:? ?(.*)')
OBF = re.compile(r'(\b[A-Za-z][0-9]?[A-Za-z]?[0-9]?\.[A-Za-z][0-9]?_2\b|^import (static )?[A-Za-z][0-9]?\.[A-Za-z]|\b[A-Z][0-9]\.[A-Za-z]+\b'
                 r'|\bapp\.(functions|lang)\.|^import (json|serialization|descriptors|encoding|plugin|builtins|internal)\.)', re.M)

APP_R8 = {l.split('#', 1)[0].strip() for l in open('tools/r8-app-names.txt') if l.split('#', 1)[0].strip()}
PINNED = re.compile(r'#\s*(library copy|compiled form|the (Java|Kotlin) form|second form)')

def read_list():
    """The lines kept out on purpose (library copies, second forms of a built class) and the rest."""
    lib, rest, section = [], [], None
    for line in open('build-excludes.txt'):
        if line.startswith('# library copies') or line.startswith('# kept out on purpose'): section = 'lib'
        elif line.startswith('# left out'): section = 'rest'
        elif line.strip() and not line.startswith('#'):
            (lib if section == 'lib' or PINNED.search(line) else rest).append(line.rstrip('\n'))
    return sorted(lib), rest

def write_list(lib, reasons):
    with open('build-excludes.txt', 'w') as f:
        f.write('# Files of src/main/java left out of the build: path (relative to src/main/java; a folder ends in /)  # reason.\n'
                '# tools/prepare-sources.sh copies the rest to target/app-src, which Kotlin and javac compile.\n'
                '# tools/update-excludes.py remakes the second part and README.md\'s "Left out of the build".\n\n'
                '# kept out on purpose: library copies (a served library\'s class under another name; the library\'s own\n'
                '# class is built) and second forms of a class that is built\n')
        f.write('\n'.join(lib) + '\n\n# left out for now: they do not compile yet\n')
        cur = None
        for e, r in sorted(reasons.items()):
            if os.path.dirname(e) != cur:
                cur = os.path.dirname(e); f.write('\n# %s\n' % cur)
            f.write('%s  # %s\n' % (e, r))

LIB_INTERNALS = {l.split('#', 1)[0].strip(): l.split('#', 1)[1].strip()
                 for l in open('tools/library-internals.txt') if l.strip() and not l.startswith('#')}

def compile_errors():
    p = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], capture_output=True, text=True)
    errs, lines = collections.defaultdict(list), (p.stdout + p.stderr).splitlines()
    for i, line in enumerate(lines):
        m = ERR.search(line)
        if not m or OUT not in m.group(1): continue
        msg = m.group(4).strip()
        s = re.search(r'symbol: +\w+ +([\w$]+)', lines[i + 1]) if 'cannot find symbol' in msg and i + 1 < len(lines) else None
        errs[m.group(1).split(OUT, 1)[1]].append("Unresolved reference '%s'" % s.group(1) if s else msg)
    return p.returncode, errs, lines

def reason(path, msgs):
    if re.search(r'\.\d+\.(kt|java)$', path):
        return 'a piece of %s: its members are to be merged into that class' % re.sub(r'\.\d+\.(kt|java)$', r'.\1', os.path.basename(path))
    names = []
    for m in msgs:
        mm = re.match(r"Unresolved reference '([^']+)'", m)
        if mm and mm.group(1) not in names: names.append(mm.group(1))
    code = re.sub(r'//[^\n]*', '', re.sub(r'/\*.*?\*/', '', open(SRC + path, errors='replace').read(), flags=re.S))
    toks = []
    for m in OBF.finditer(code):  # the whole imported name; a member after an R8 class name
        t = m.group(0)
        if t.startswith('import'): t = re.match(r'import (static )?([\w.]+)', code[m.start():]).group(2)
        elif t.endswith('_2') and re.match(r'\.\w+', code[m.end():]): t += re.match(r'\.\w+', code[m.end():]).group(0)
        if t not in toks: toks.append(t)
    own = [t for t in toks if t in APP_R8]
    obf = len(own) < len(toks)
    caps = [n for n in names if n[:1].isupper() and not re.fullmatch(r'[A-Z][0-9]?(_2)?|[A-Za-z][0-9]?_2|[A-Z]\d+', n)
            and n not in [t.rsplit('.', 1)[-1] for t in toks]]
    if obf and path in LIB_INTERNALS: return LIB_INTERNALS[path] + ('; missing app classes: ' + ', '.join(caps[:4]) if caps else '')
    if obf and caps: return 'obfuscated library names; missing app classes: ' + ', '.join(caps[:4])
    if obf: return 'obfuscated library names'
    if own: return "app's own classes under R8 names: " + ', '.join(own[:4]) + ('; missing app classes: ' + ', '.join(caps[:4]) if caps else '')
    if caps: return 'missing app classes: ' + ', '.join(caps[:5])
    if names: return 'missing members: ' + ', '.join(names[:5])
    return msgs[0][:140] if msgs else 'uses classes of left-out files'

def main():
    lib, rest = read_list()
    reasons = {}
    if '--keep' in sys.argv:
        reasons = {l.split('#', 1)[0].strip(): l.split('#', 1)[1].strip() for l in rest}
    for it in range(40):
        write_list(lib, reasons)
        rc, errs, lines = compile_errors()
        print('round %d: %d files with errors' % (it, len(errs)), flush=True)
        if rc == 0: break
        if not errs:
            print('\n'.join(lines[-40:])); sys.exit(1)
        for path, msgs in errs.items():
            reasons[path] = reason(path, msgs)
    write_list(lib, reasons)
    text = open('README.md').read()
    start = text.index('## Left out of the build')
    end = text.find('\n## ', start + 5)
    section = subprocess.run([sys.executable, 'tools/left-out.py'], capture_output=True, text=True, check=True).stdout
    open('README.md', 'w').write(text[:start] + section + (text[end + 1:] if end >= 0 else ''))
    print('built: %d files' % sum(1 for _, _, fs in os.walk(OUT) for f in fs if f.endswith(('.kt', '.java'))))

main()
