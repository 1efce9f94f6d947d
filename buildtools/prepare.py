#!/usr/bin/env python3
"""Android steps of the Maven build, run by exec-maven-plugin in generate-sources.

1. Copies the app's sources into target/src-main, leaving out the files of buildtools/exclude.txt.
2. Unpacks every AAR (target/aars.txt): its classes into target/classes, its res/ (with the fix-ups
   that aapt v1 needs) into target/aar/<name>/res.
3. Writes target/res-gen/values/{public,ids}.xml: R.java's ids pinned, every R.id declared.
4. Runs aapt v1: target/app/resources.ap_ and the library R classes (the app's own R is R.java).
5. Writes BuildConfig and Robolectric's test_config.properties.
"""
import argparse, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
PKG = "uk.co.evvilor.app"
R_JAVA = os.path.join(BASE, "src/main/java/uk/co/evvilor/app/R.java")
RES = os.path.join(BASE, "src/main/res")
FILE_TYPES = {"anim", "animator", "color", "drawable", "font", "layout", "menu", "mipmap", "xml"}


def mirror_sources():
    excludes = []
    path = os.path.join(BASE, "buildtools/exclude.txt")
    if os.path.exists(path):
        excludes = [l.strip() for l in open(path) if l.strip() and not l.startswith("#")]
    src, dst = os.path.join(BASE, "src/main/java"), os.path.join(T, "src-main")
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            p = os.path.join(root, f)
            rel = os.path.relpath(p, src)
            if any(rel == e or rel.startswith(e.rstrip("/") + "/") for e in excludes):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(p, os.path.join(dst, rel))


def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    # aapt v1 refuses a format on an android: attr inside a declare-styleable.
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+(name=\"android:[^\"]+\")", r"<attr \1", text)
    text = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    return text


def unpack_aars():
    aars = [a for a in open(os.path.join(T, "aars.txt")).read().strip().split(os.pathsep) if a]
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages, layout_ids = [], [], set()
    for aar in sorted(aars):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        stamp = os.path.join(out, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            libs = os.path.join(out, "libs")
            jars = [os.path.join(out, "classes.jar")] + (
                [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
                if os.path.isdir(libs) else [])
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes)
            for root, _, files in os.walk(os.path.join(out, "res")):
                for f in files:
                    if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                        p = os.path.join(root, f)
                        text = fix_values(open(p).read())
                        open(p, "w").write(text)
            open(stamp, "w").write(aar)
        manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            for root, _, files in os.walk(res):
                if os.path.basename(root).startswith("layout"):
                    for f in files:
                        layout_ids.update(re.findall(r"@\+id/(\w+)", open(os.path.join(root, f)).read()))
    return res_dirs, sorted(set(packages)), layout_ids


def read_r_java():
    entries, cls = [], None
    for line in open(R_JAVA):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and cls != "styleable":
            entries.append((cls, m.group(1), int(m.group(2))))
    return entries


def defined_resources():
    """(type, R.java name) -> name as the res files write it (a style's dots become _ in R)."""
    defined = {}
    if not os.path.isdir(RES):
        return defined
    for d in os.listdir(RES):
        kind = d.split("-")[0]
        for f in os.listdir(os.path.join(RES, d)):
            p = os.path.join(RES, d, f)
            if kind in FILE_TYPES:
                defined[(kind, f.split(".")[0])] = f.split(".")[0]
            if kind == "values":
                text = open(p).read()
                for tag, name in re.findall(r"<(string|color|dimen|style|integer|attr|bool|array|string-array|integer-array)\s+name=\"([^\"]+)\"", text):
                    tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    defined[(tag, name.replace(".", "_"))] = name
                for tag, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                    defined[(tag, name)] = name
                for name, tag in re.findall(r"<item\s+name=\"([^\"]+)\"\s+type=\"(\w+)\"", text):
                    defined[(tag, name)] = name
    return defined


def write_public(layout_ids):
    entries = read_r_java()
    defined = defined_resources()
    ids = sorted({n for c, n, _ in entries if c == "id"} | layout_ids)
    values = os.path.join(T, "res-gen", "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in ids) + "</resources>\n")
    missing = []
    with open(os.path.join(values, "public.xml"), "w") as f:
        f.write("<resources>\n")
        for cls, name, value in entries:
            if cls != "id" and (cls, name) not in defined:
                missing.append("%s/%s" % (cls, name))
                continue
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (cls, defined.get((cls, name), name), value))
        f.write("</resources>\n")
    if missing:
        print("prepare: %d R.java resources not defined in src/main/res yet: %s" % (len(missing), " ".join(missing)))


def run_aapt(args, res_dirs, packages):
    out = os.path.join(T, "app")
    gen = os.path.join(T, "generated-sources", "android")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(out, exist_ok=True)
    os.makedirs(os.path.join(gen, *PKG.split(".")))
    cmd = [args.aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"), "-I", args.framework,
           "-S", RES, "-S", os.path.join(T, "res-gen")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(p for p in packages if p != PKG),
            "-J", gen, "-F", os.path.join(out, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("prepare: aapt failed")
    # R.java is the app's R: aapt's own copy stays uncompiled.
    os.remove(os.path.join(gen, *PKG.split("."), "R.java"))
    return gen


def write_build_config(args, gen):
    d = os.path.join(gen, *PKG.split("."))
    os.makedirs(d, exist_ok=True)
    urls = ", ".join('"%s"' % u.strip() for u in args.urls_to_add_param_to.split(",") if u.strip())
    open(os.path.join(d, "BuildConfig.java"), "w").write(
        "package %s;\n\n/** Made by buildtools/prepare.py. */\npublic final class BuildConfig {\n"
        "    public static final boolean DEBUG = true;\n"
        "    public static final String APPLICATION_ID = \"%s\";\n"
        "    public static final String VERSION_NAME = \"7.4.2\";\n"
        "    public static final String[] URLS_TO_ADD_PARAM_TO = {%s};\n}\n" % (PKG, PKG, urls))


def write_test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "app", "resources.ap_"))
        assets = os.path.join(BASE, "src/main/assets")
        if os.path.isdir(assets):
            f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=%s\n" % PKG)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--aapt", default="aapt")
    ap.add_argument("--framework", default="/usr/share/android-framework-res/framework-res.apk")
    ap.add_argument("--urls-to-add-param-to", default="")
    args = ap.parse_args()
    mirror_sources()
    res_dirs, packages, layout_ids = unpack_aars()
    write_public(layout_ids)
    gen = run_aapt(args, res_dirs, packages)
    write_build_config(args, gen)
    write_test_config()


if __name__ == "__main__":
    main()
