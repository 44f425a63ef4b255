#!/usr/bin/env python3
"""Android part of the Maven build, run by maven-antrun-plugin in generate-sources.

Unpacks the AARs that maven-dependency-plugin copied (main ones into target/classes, test-only
ones into target/test-classes), makes the resource APK and every library R class with Debian's
aapt, checks the committed app R.java against aapt's ids, and writes Robolectric's
test_config.properties.

usage: android_resources.py PROJECT_DIR
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.belbenix.playchannels'

project = os.path.abspath(sys.argv[1])
target = os.path.join(project, 'target')
work = os.path.join(target, 'android')


def unpack(aar_dir, classes_dir, kind):
    """Unzips each AAR and its jars; returns (folder, package) of each unpacked AAR."""
    unpacked = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        folder = os.path.join(work, kind, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
        for jar in [os.path.join(folder, 'classes.jar')] + sorted(glob.glob(os.path.join(folder, 'libs', '*.jar'))):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as archive:
                    archive.extractall(classes_dir)
        manifest = read(os.path.join(folder, 'AndroidManifest.xml'))
        unpacked.append((folder, re.search(r'package="([^"]+)"', manifest).group(1)))
    return unpacked


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def library_res(folder):
    """A copy of a library's res that aapt 1 (API 29) accepts."""
    res = os.path.join(folder, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    copy = os.path.join(work, 'res', os.path.basename(folder))
    shutil.copytree(res, copy)
    for path in glob.glob(os.path.join(copy, '*', '*.xml')):
        text = read(path)
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', fixed)
        fixed = re.sub(r'\s+android:lStar="[^"]*"', '', fixed)
        if fixed != text:
            write(path, fixed)
    return copy


def r_ids(path):
    """{(type, name): id} of an R.java."""
    ids, kind = {}, None
    for line in read(path).splitlines():
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m:
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def main():
    shutil.rmtree(work, ignore_errors=True)
    main_aars = unpack(os.path.join(target, 'aars', 'main'), os.path.join(target, 'classes'), 'main')
    test_aars = unpack(os.path.join(target, 'aars', 'test'), os.path.join(target, 'test-classes'), 'test')

    # No manifest merger: the app's manifest plus the activities that the test AARs declare.
    activities = []
    for folder, _ in test_aars:
        activities += re.findall(r'<activity\b[^>]*?/>|<activity\b[\s\S]*?</activity>',
                                 read(os.path.join(folder, 'AndroidManifest.xml')))
    manifest = read(os.path.join(project, 'src', 'main', 'AndroidManifest.xml'))
    merged_manifest = os.path.join(work, 'merged', 'AndroidManifest.xml')
    write(merged_manifest, manifest.replace('</application>', '\n'.join(activities) + '\n    </application>'))
    assets = os.path.join(work, 'merged', 'assets')
    os.makedirs(assets, exist_ok=True)

    res_dirs, packages = [], []
    for folder, package in main_aars + test_aars:
        copy = library_res(folder)
        if copy:
            res_dirs.append(copy)
        r_txt = os.path.join(folder, 'R.txt')
        if os.path.exists(r_txt) and read(r_txt).strip() and package not in packages:
            packages.append(package)

    gen = os.path.join(work, 'gen')
    os.makedirs(gen)
    resource_apk = os.path.join(work, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
               '-M', merged_manifest, '-S', os.path.join(project, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', FRAMEWORK_RES, '-J', gen, '--extra-packages', ':'.join(packages), '-F', resource_apk]
    subprocess.run(command, check=True)

    # The committed R.java is the app's R: every id it names must be the one aapt gave.
    app_r = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    committed = r_ids(os.path.join(project, 'src', 'main', 'java', *APP_PACKAGE.split('.'), 'R.java'))
    generated = r_ids(app_r)
    wrong = sorted(f'{k[0]}.{k[1]}' for k, v in committed.items() if generated.get(k) != v)
    if wrong:
        sys.exit('R.java ids differ from aapt\'s: ' + ', '.join(wrong))
    os.remove(app_r)

    # androidx.core reads ColorStateListItem_android_lStar, whose attribute aapt 1 cannot know.
    sources = sorted(glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True))
    for path in sources:
        text = read(path)
        fixed = re.sub(r'(public static int ColorStateListItem_lStar=(\d+);)',
                       r'\1\n        public static int ColorStateListItem_android_lStar=\2;', text)
        if fixed != text:
            write(path, fixed)
    subprocess.run(['javac', '--release', '17', '-nowarn', '-d', os.path.join(target, 'classes')] + sources,
                   check=True)

    write(os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'),
          f'android_merged_manifest={merged_manifest}\n'
          f'android_merged_assets={assets}\n'
          f'android_resource_apk={resource_apk}\n'
          f'android_custom_package={APP_PACKAGE}\n')


main()
