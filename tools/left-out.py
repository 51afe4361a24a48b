#!/usr/bin/env python3
"""Dev-time: prints README.md's "Left out of the build" section from build-excludes.txt, grouped by folder and reason."""
import collections, os, re
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
groups = collections.OrderedDict()
for line in open('build-excludes.txt'):
    if '#' not in line or line.startswith('#'):
        continue
    path, reason = (s.strip() for s in line.split('#', 1))
    folder, name = (path.rstrip('/'), '(whole folder)') if path.endswith('/') else os.path.split(path)
    kind = re.sub(r':.*', '', reason) if not reason.startswith(('library copy', "app's own", 'private library', 'library not served', 'R8 name not')) else re.sub(r';.*', '', reason)
    groups.setdefault(folder, collections.OrderedDict()).setdefault(kind, []).append(name)
print('## Left out of the build\n')
print('Each file below is in `build-excludes.txt`, one a line with its own reason (the first names it lacks);')
print('`tools/prepare-sources.sh` leaves them out of `target/app-src`, which Kotlin and javac compile. Reasons:')
print('"obfuscated library names" = calls library API under R8 names; "app\'s own classes under R8 names" = missing')
print('classes of the app that the code names by R8 tokens (`tools/r8-app-names.txt`); "missing app classes/members" = names')
print('of the app that no file declares yet; "uses classes of left-out files" = compiles once those come in;')
print('"a piece of X" = more of class X, to be merged into it; "library copy" = a served library\'s class under')
print('another name: the library\'s own class is built instead; "private library internals", "library not served" and')
print('"R8 name not identified" = R8 tokens that no public API of a served library matches (`tools/library-internals.txt`).\n')
for folder, kinds in sorted(groups.items()):
    print(f'### {folder}/')
    for kind, names in kinds.items():
        print(f'- {kind} ({len(names)}): ' + ', '.join(sorted(names)))
    print()
