// Stand-in for the local runtime's release host, which the app's bundled manifest
// (src/main/assets/local-runtime-manifest.json) names downloads on, relative to the address in the
// system property andcode.runtime.releases. It builds what it serves, the same bytes on every run,
// so that they have the SHA-256 digests the manifest gives:
//   GET /alpine/v<release>/alpine-minirootfs-<version>-<arch>.tar.gz  a small Linux environment
//       (var/lib/apk/release, var/cache/apk/claude-code/, root/, sbin/apk, bin/sh, usr/bin/env, usr/lib/claude-code/,
//       etc/claude-code/, lib/apk/db/, mnt/, tmp/) as a gzip'd tar;
//   GET /opencode/<version>/opencode-linux-<arch>  OpenCode of that version for x64 or arm64: the binary of the
//       registry's package opencode-linux-<arch> (npm pack into target/, as .ci/run does).
// It also stands in for the Antigravity release server (the system property andcode.antigravity.releases points
// at /antigravity/releases/latest) and for the npm registry's Codex entries (andcode.npm.registry at /npm/):
//   GET /antigravity/releases/latest  the latest release in GitHub's form: its tag and, for each ABI, the archive's
//       name, size, download address and SHA-256 digest;
//   GET /antigravity/releases/download/v<version>/agy_cli_linux_<arch>.tar.gz  agy_cli/agy, the agy stand-in
//       (stubs/acp-agent/agent.js) as a gzip'd tar;
//   GET /npm/@openai%2fcodex/linux-<arch>  the package entry of that dist-tag (version, tarball, sha512 integrity);
//   GET /npm/codex-<version>-linux-<arch>.tgz  that package's tarball: the registry's own
//       (npm pack @openai/codex@<version>-linux-<arch> into target/, as .ci/run does).
// With --damaged NAME, the file whose name is NAME is served with one byte changed (a download that
// arrives broken). Usage: node server.js PORT [--damaged NAME]; it prints "listening PORT" once ready.
const http = require("http");

const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});

function crc32(data) {
  let c = 0xffffffff;
  for (const byte of data) c = CRC_TABLE[(c ^ byte) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}

function octal(value, width) {
  return value.toString(8).padStart(width - 1, "0") + "\0";
}

// One ustar entry: a folder (name ends in "/") or a file with its content and mode.
function tarEntry(name, content, mode) {
  const header = Buffer.alloc(512);
  const dir = name.endsWith("/");
  const body = Buffer.from(dir ? "" : content);
  header.write(name, 0);
  header.write(octal(mode, 8), 100);
  header.write(octal(0, 8), 108);
  header.write(octal(0, 8), 116);
  header.write(octal(body.length, 12), 124);
  header.write(octal(0, 12), 136);
  header.write("        ", 148);
  header.write(dir ? "5" : "0", 156);
  header.write("ustar\u000000", 257);
  header.write("root", 265);
  header.write("root", 297);
  const sum = header.reduce((a, b) => a + b, 0);
  header.write(octal(sum, 7) + " ", 148);
  const padding = Buffer.alloc((512 - (body.length % 512)) % 512);
  return Buffer.concat([header, body, padding]);
}

// gzip with stored (uncompressed) deflate blocks: no compressor whose output could differ.
function gzip(data) {
  const parts = [Buffer.from([0x1f, 0x8b, 8, 0, 0, 0, 0, 0, 0, 0xff])];
  for (let at = 0; at === 0 || at < data.length; at += 0xffff) {
    const chunk = data.subarray(at, at + 0xffff);
    const block = Buffer.alloc(5);
    block[0] = at + 0xffff >= data.length ? 1 : 0;
    block.writeUInt16LE(chunk.length, 1);
    block.writeUInt16LE(~chunk.length & 0xffff, 3);
    parts.push(block, chunk);
  }
  const trailer = Buffer.alloc(8);
  trailer.writeUInt32LE(crc32(data), 0);
  trailer.writeUInt32LE(data.length >>> 0, 4);
  parts.push(trailer);
  return Buffer.concat(parts);
}

// Alpine's package manager as the environment holds it: the apk stand-in (stubs/apk/apk), with what its claude-code
// brings besides the CLI (stubs/claude-code: the permission bridge and the managed settings naming it).
const APK = require("fs").readFileSync(require("path").join(__dirname, "../apk/apk"));
const claudeCode = (name) => require("fs").readFileSync(require("path").join(__dirname, "../claude-code", name));

// Of the system folders, where this machine's are bound in (etc, usr, ...), it holds sbin/apk, which the app runs
// by that path, the folders apk writes into (lib/apk/db, usr/bin, usr/lib/claude-code, etc/claude-code) and empty bin/sh and usr/bin/env, standing for
// Alpine's busybox links (the proot stand-in binds this machine's over them).
function rootfs(version, arch) {
  return gzip(Buffer.concat([
    tarEntry("var/", "", 0o755),
    tarEntry("var/lib/", "", 0o755),
    tarEntry("var/lib/apk/", "", 0o755),
    tarEntry("var/lib/apk/release", `alpine ${version} ${arch}\n`, 0o644),
    tarEntry("var/cache/", "", 0o755),
    tarEntry("var/cache/apk/", "", 0o755),
    tarEntry("var/cache/apk/claude-code/", "", 0o755),
    tarEntry("var/cache/apk/claude-code/permission-bridge.js", claudeCode("permission-bridge.js"), 0o755),
    tarEntry("var/cache/apk/claude-code/managed-settings.json", claudeCode("managed-settings.json"), 0o644),
    tarEntry("root/", "", 0o700),
    tarEntry("sbin/", "", 0o755),
    tarEntry("sbin/apk", APK, 0o755),
    tarEntry("bin/", "", 0o755),
    tarEntry("bin/sh", "", 0o755),
    tarEntry("lib/", "", 0o755),
    tarEntry("lib/apk/", "", 0o755),
    tarEntry("lib/apk/db/", "", 0o755),
    tarEntry("usr/", "", 0o755),
    tarEntry("usr/bin/", "", 0o755),
    tarEntry("usr/bin/env", "", 0o755),
    tarEntry("usr/lib/", "", 0o755),
    tarEntry("usr/lib/claude-code/", "", 0o755),
    tarEntry("etc/", "", 0o755),
    tarEntry("etc/claude-code/", "", 0o755),
    tarEntry("mnt/", "", 0o755),
    tarEntry("tmp/", "", 0o777),
    Buffer.alloc(1024),
  ]));
}

// The registry's OpenCode package of that ABI (npm pack opencode-linux-<arch>@<version> into target/, as .ci/run does):
// its package/bin/opencode, the file the release host serves; read once.
const openCodes = {};
function openCode(version, arch) {
  const path = require("path").join(__dirname, `../../target/opencode-linux-${arch}-${version}.tgz`);
  return (openCodes[path] ??= untar(require("zlib").gunzipSync(require("fs").readFileSync(path)), "package/bin/opencode"));
}

// The content of the file [name] in a tar.
function untar(tar, name) {
  for (let at = 0; at + 512 <= tar.length && tar[at]; ) {
    const size = parseInt(tar.toString("latin1", at + 124, at + 136).replace(/\0.*$/, "").trim() || "0", 8);
    if (tar.toString("latin1", at, at + 100).replace(/\0.*$/, "") === name) return tar.subarray(at + 512, at + 512 + size);
    at += 512 + Math.ceil(size / 512) * 512;
  }
  throw new Error(name + " not in the package");
}

const AGY_VERSION = "1.6.0";
const CODEX_VERSION = "0.177.3";
const ARCHES = { x64: "x86_64", arm64: "aarch64" };

function agyArchive() {
  const agent = require("fs").readFileSync(require("path").join(__dirname, "../acp-agent/agent.js"));
  return gzip(Buffer.concat([tarEntry("agy_cli/", "", 0o755), tarEntry("agy_cli/agy", agent, 0o755), Buffer.alloc(1024)]));
}

// The registry's own Codex package of that ABI, as npm packs it into target/ (.ci/run); read once.
const codexPackages = {};
function codexPackage(arch) {
  const path = require("path").join(__dirname, `../../target/openai-codex-${CODEX_VERSION}-linux-${arch}.tgz`);
  return (codexPackages[arch] ??= require("fs").readFileSync(path));
}

// The lookups that name files: their addresses on this server ([base]), their sizes and digests.
function lookup(path, base) {
  const crypto = require("crypto");
  if (path === "/antigravity/releases/latest") {
    const archive = agyArchive();
    const digest = "sha256:" + crypto.createHash("sha256").update(archive).digest("hex");
    return Buffer.from(JSON.stringify({
      tag_name: "v" + AGY_VERSION,
      assets: Object.keys(ARCHES).map((arch) => {
        const name = `agy_cli_linux_${arch}.tar.gz`;
        return { name, size: archive.length, digest, browser_download_url: `${base}/antigravity/releases/download/v${AGY_VERSION}/${name}` };
      }),
    }));
  }
  const m = path.match(/^\/npm\/@openai%2[fF]codex\/linux-([a-z0-9]+)$/);
  if (m && ARCHES[m[1]]) {
    const integrity = "sha512-" + crypto.createHash("sha512").update(codexPackage(m[1])).digest("base64");
    const tarball = `${base}/npm/codex-${CODEX_VERSION}-linux-${m[1]}.tgz`;
    return Buffer.from(JSON.stringify({ name: "@openai/codex", version: CODEX_VERSION, dist: { tarball, integrity } }));
  }
  return null;
}

function file(path) {
  let m = path.match(/^\/alpine\/v[^/]+\/alpine-minirootfs-([^/]+)-([a-z0-9_]+)\.tar\.gz$/);
  if (m) return rootfs(m[1], m[2]);
  m = path.match(/^\/opencode\/([^/]+)\/opencode-linux-([a-z0-9]+)$/);
  if (m && ARCHES[m[2]]) return openCode(m[1], m[2]);
  m = path.match(/^\/antigravity\/releases\/download\/v[^/]+\/agy_cli_linux_([a-z0-9]+)\.tar\.gz$/);
  if (m && ARCHES[m[1]]) return agyArchive();
  m = path.match(/^\/npm\/codex-[^/]+-linux-([a-z0-9]+)\.tgz$/);
  if (m && ARCHES[m[1]]) return codexPackage(m[1]);
  return null;
}

module.exports = { file };

if (require.main === module) {
  const port = Number(process.argv[2]);
  const damaged = process.argv[3] === "--damaged" ? process.argv[4] : null;
  http.createServer((req, res) => {
    const path = new URL(req.url, "http://host").pathname;
    let body = req.method === "GET" ? lookup(req.url, "http://" + req.headers.host) || file(path) : null;
    if (!body) {
      res.writeHead(404, { "Content-Type": "text/plain" });
      res.end("not found\n");
      return;
    }
    if (damaged && path.endsWith("/" + damaged)) {
      // A copy: the Codex and OpenCode packages are read once and served again, whole, to the lookups that digest them.
      body = Buffer.from(body);
      body[body.length - 2] ^= 0xff;
    }
    res.writeHead(200, { "Content-Type": "application/octet-stream", "Content-Length": body.length });
    res.end(body);
  }).listen(port, "127.0.0.1", () => console.log("listening " + port));
}
