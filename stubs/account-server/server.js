// Stand-in for the account server (the hosting router the app's account page checks a key against
// and loads its model catalog from), which can't be had here. It serves the three endpoints the
// app calls (app/actions/BangunWebProvider.kt), from the accounts and models it is started with:
//   node server.js PORT KEY[=NAME]... [--models ID[:INPUT:OUTPUT],...]
// GET /v1/account          Bearer KEY: 200 {id,name} for a started key, 401 otherwise
// GET /v1/setup/opencode   the OpenCode config for the provider: its models, the first as the model
// GET /v1/models           the models, with IDR prices per million tokens where given
// The app finds it through the system property andcode.account.url (http://127.0.0.1:PORT).
// It also stands for the site's device login (app/actions/DeviceLoginFlow.kt), which the system
// property andcode.site.url points at it:
// POST /api/device/start   issues a code: device_code, user_code, verification_url, interval, expires_in
// POST /api/device/poll    device_code: 200 {status:"pending"} until the code is approved, then
//                          200 {status:"ok",api_key,account:{name}}; 403 rejected, 410 expired or unknown
// POST /api/device/approve user_code and a started KEY: what the user does on the site, signed in as KEY
// POST /api/device/reject  user_code: the user refuses the device on the site
const http = require('http');
const crypto = require('crypto');

const [port, ...args] = process.argv.slice(2);
const accounts = new Map();
let models = [];
for (let i = 0; i < args.length; i++) {
  if (args[i] === '--models') {
    models = args[++i].split(',').map((spec) => {
      const [id, input, output] = spec.split(':');
      return { id, input: input === undefined ? null : Number(input), output: output === undefined ? null : Number(output) };
    });
  } else {
    const [key, name] = args[i].split('=');
    accounts.set(key, name || null);
  }
}

function send(res, status, body) {
  const text = body === undefined ? '' : JSON.stringify(body);
  res.writeHead(status, { 'content-type': 'application/json' });
  res.end(text);
}

// The codes issued, by device_code: the user's code, when it expires and what the user answered.
const codes = new Map();
const EXPIRES_IN = 600;

function codeOf(userCode) {
  return [...codes.values()].find((code) => code.userCode === userCode);
}

function device(path, form, res) {
  if (path === '/api/device/start') {
    const deviceCode = crypto.randomBytes(16).toString('hex');
    const userCode = crypto.randomBytes(2).toString('hex').toUpperCase() + '-' + String(crypto.randomInt(10000)).padStart(4, '0');
    codes.set(deviceCode, { userCode, expires: Date.now() + EXPIRES_IN * 1000, key: null, rejected: false });
    // The site's own address, where the user enters the code (the flow accepts no other).
    return send(res, 200, {
      device_code: deviceCode, user_code: userCode, verification_url: 'https://sitecraft.example/device', interval: 2, expires_in: EXPIRES_IN,
    });
  }
  if (path === '/api/device/poll') {
    const code = codes.get(form.get('device_code'));
    if (!code || Date.now() > code.expires) return send(res, 410, { status: 'expired' });
    if (code.rejected) return send(res, 403, { status: 'rejected' });
    if (code.key === null) return send(res, 200, { status: 'pending' });
    codes.delete(form.get('device_code'));
    return send(res, 200, { status: 'ok', api_key: code.key, account: { name: accounts.get(code.key) } });
  }
  const code = codeOf(form.get('user_code'));
  if (!code) return send(res, 404, { error: 'unknown code' });
  if (path === '/api/device/approve') {
    if (!accounts.has(form.get('key'))) return send(res, 401, { error: 'invalid key' });
    code.key = form.get('key');
    return send(res, 200, {});
  }
  if (path === '/api/device/reject') {
    code.rejected = true;
    return send(res, 200, {});
  }
  send(res, 404, { error: 'not found' });
}

http.createServer((req, res) => {
  const path = new URL(req.url, 'http://localhost').pathname;
  if (req.method === 'POST' && path.startsWith('/api/device/')) {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    return req.on('end', () => device(path, new URLSearchParams(body), res));
  }
  if (req.method !== 'GET') return send(res, 405, { error: 'method not allowed' });
  if (path === '/v1/account') {
    const key = (req.headers.authorization || '').replace(/^Bearer /, '');
    if (!accounts.has(key)) return send(res, 401, { error: 'invalid key' });
    return send(res, 200, { id: key.slice(-4), name: accounts.get(key) });
  }
  if (path === '/v1/setup/opencode') {
    const entries = {};
    for (const m of models) entries[m.id] = { name: m.id };
    return send(res, 200, {
      config: { model: models.length ? `bangunweb/${models[0].id}` : '', provider: { bangunweb: { models: entries } } },
    });
  }
  if (path === '/v1/models') {
    return send(res, 200, {
      data: models.map((m) => (m.input === null ? { id: m.id }
        : { id: m.id, pricing: { currency: 'IDR', input_per_million: m.input, output_per_million: m.output } })),
    });
  }
  send(res, 404, { error: 'not found' });
}).listen(Number(port), '127.0.0.1', () => console.log(`account server on ${port}`));
