#!/usr/bin/env python3
"""Resource step of the build: runs Debian's aapt (v1) over the app's res and the AARs' res.

Maven puts no AAR on a class path: each AAR that the pom names (argv[2], the files joined by the
path separator) is unpacked into target/aars/<artifact>/, and its classes.jar into target/classes,
which the compilers and tests have on their class path. The AARs were built by aapt2; their res is copied to target/aar-res/ with the few aapt2-only forms that aapt1 cannot read turned
into their aapt1 equivalents (<id> tags, <macro> values inlined, forward @id references, and
no API-30+ folders or lStar attributes, which Debian's API-29 framework-res.apk lacks). Then aapt writes R.java for the app's package and
the other R packages that the code imports (each library's R is written from its R.txt, its styleable
arrays holding the dropped framework attributes again for Robolectric's newer runtime), and links the resource package that
Robolectric loads (target/classes/com/android/tools/test_config.properties points at it).
"""
import io, os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
prepped = os.path.join(target, "aar-res")
gen = os.path.join(target, "active-src")
framework = "/usr/share/android-framework-res/framework-res.apk"
app_package = "cn.zenrevik.kwmusiccarfxxxxxxx"
extra = ["cn.zenrevik.kwmusiccar", "cn.zenrevik.out", "com.tencent.xpm"]

shutil.rmtree(aars, ignore_errors=True)
for aar in sys.argv[2].split(os.pathsep):
    name = re.sub(r"-[0-9][^-]*\.aar$", "", os.path.basename(aar))
    with zipfile.ZipFile(aar) as z:
        z.extractall(os.path.join(aars, name))
        if "classes.jar" in z.namelist():
            with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as classes:
                classes.extractall(os.path.join(target, "classes"))

macros = {}
for name in sorted(os.listdir(aars)):
    values = os.path.join(aars, name, "res", "values", "values.xml")
    if os.path.exists(values):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()


def convert(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for _ in range(3):
        text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    return text


shutil.rmtree(prepped, ignore_errors=True)
res_dirs, packages, lib_names = [], [], []
for name in sorted(os.listdir(aars)):
    src = os.path.join(aars, name, "res")
    if not os.path.isdir(src) or not any(files for _, _, files in os.walk(src)):
        continue
    manifest = open(os.path.join(aars, name, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    lib_names.append(name)
    dst = os.path.join(prepped, name)
    for root, _, files in os.walk(src):
        api = re.search(r'-v(\d+)$', root)
        if api and int(api.group(1)) > 29:  # newer than Debian's framework-res.apk
            continue
        for f in files:
            s = os.path.join(root, f)
            d = os.path.join(dst, os.path.relpath(s, src))
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if f.endswith(".xml"):
                with open(s, encoding="utf-8") as i, open(d, "w", encoding="utf-8") as o:
                    o.write(convert(i.read()))
            else:
                shutil.copyfile(s, d)
    res_dirs.append(dst)

os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "robolectric", "resources.ap_")
os.makedirs(os.path.dirname(apk), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    cmd += ["-S", d]
symbols = os.path.join(target, "r-txt")
os.makedirs(symbols, exist_ok=True)
cmd += ["-I", framework, "-J", gen, "-F", apk, "--output-text-symbols", symbols,
        "--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)

# Each library's R holds its own symbols (the AAR's R.txt) with the values linked above.
final = {}
for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)
# Framework attributes newer than that apk (android:lStar) are put back into the library's
# styleable arrays, with the indices recomputed, since the library's compiled code reads them.
def ints(value):
    return [int(v, 16) for v in value.strip("{ }").split(",") if v.strip()]


for name, package in zip(lib_names, packages):
    by_type, styleables = {}, {}
    for line in open(os.path.join(aars, name, "R.txt"), encoding="utf-8"):
        kind, typ, sym, value = line.rstrip("\n").split(" ", 3)
        if typ == "styleable" and kind == "int[]":
            array = sym
            styleables[array] = (ints(final[(typ, sym)][1]) if (typ, sym) in final else None, ints(value), {})
        elif typ == "styleable" and styleables.get(array, (None,))[0] is not None:
            linked, own, attrs = styleables[array]
            if (typ, sym) in final:
                attrs[sym] = linked[int(final[(typ, sym)][1])]
            elif sym.startswith(array + "_android_"):
                attrs[sym] = own[int(value)]
        if (typ, sym) in final:
            by_type.setdefault(typ, []).append((sym,) + final[(typ, sym)])
    for array, (linked, own, attrs) in styleables.items():
        if linked is None or set(attrs.values()) <= set(linked):
            continue
        ids = sorted(set(linked) | set(attrs.values()))
        entries = [e for e in by_type["styleable"] if e[0] != array and e[0] not in attrs]
        entries.append((array, "int[]", "{ %s }" % ", ".join("0x%08x" % i for i in ids)))
        entries += [(sym, "int", str(ids.index(i))) for sym, i in attrs.items()]
        by_type["styleable"] = entries
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for typ, entries in sorted(by_type.items()):
            f.write("    public static final class %s {\n" % typ)
            for sym, kind, value in entries:
                f.write("        public static final %s %s = %s;\n" % (kind, sym, value))
            f.write("    }\n")
        f.write("}\n")

config = os.path.join(target, "classes", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write("android_resource_apk=%s\nandroid_custom_package=%s\n" % (apk, app_package))
