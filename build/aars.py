#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-sources): puts the androidx AARs that the dependency
plugin copied into target/aar/{main,test} on the class paths, links the app's resources with
theirs through aapt, compiles the libraries' R classes and writes Robolectric's test config."""
import os, re, shutil, subprocess, sys, zipfile, io, glob

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
app_res = os.path.join(root, "src/main/res")


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and name != "META-INF/MANIFEST.MF":
                jar.extract(name, dest)


def patch_values(text):
    # aapt 1 knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return re.sub(r'\s*android:lStar="[^"]*"', "", text)


res_dirs, packages = [], []
for kind, dest in (("main", "classes"), ("test", "test-classes")):
    for aar in sorted(glob.glob(os.path.join(target, "aar", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                unpack_jar(z.read(jar), os.path.join(target, dest))
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                out = os.path.join(target, "aar-res", name)
                shutil.rmtree(out, ignore_errors=True)
                for n in res:
                    path = os.path.join(out, n)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(n)
                    if n.endswith(".xml"):
                        data = patch_values(data.decode("utf-8")).encode("utf-8")
                    with open(path, "wb") as f:
                        f.write(data)
                res_dirs.append(os.path.join(out, "res"))
            if "R.txt" in names and z.read("R.txt").strip():
                pkg = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
                packages.append(pkg)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework, "-S", app_res]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "--non-constant-id", "-m", "-J", gen,
        "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

# The committed R.java stays: aapt must have given the app's resources exactly its ids.
def ids(path):
    found, kind = {}, None
    for line in open(path):
        m = re.search(r"class (\w+)|int (\w+) ?= ?(0x[0-9a-f]+)", line)
        if m and m.group(1):
            kind = m.group(1)
        elif m:
            found[kind, m.group(2)] = m.group(3)
    return found


app_r = os.path.join(gen, "com", "quanerix", "R.java")
generated = ids(app_r)
committed = ids(os.path.join(root, "src/main/java/com/quanerix/R.java"))
wrong = {k: (v, generated[k]) for k, v in committed.items() if k in generated and generated[k] != v}
if wrong:
    sys.exit("aapt ids differ from R.java: %s" % wrong)
os.remove(app_r)

sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
subprocess.run(["javac", "-nowarn", "-d", os.path.join(target, "classes")] + sources, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quanerix\n"
            % (manifest, os.path.join(target, "resources.ap_")))
