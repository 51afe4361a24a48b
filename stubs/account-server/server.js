// Stand-in for the account server (the hosting router the app's account page checks a key against
// and loads its model catalog from), which can't be had here. It serves the three endpoints the
// app calls (app/actions/BangunWebProvider.kt), from the accounts and models it is started with:
//   node server.js PORT KEY[=NAME]... [--models ID[:INPUT:OUTPUT],...]
// GET /v1/account          Bearer KEY: 200 {id,name} for a started key, 401 otherwise
// GET /v1/setup/opencode   the OpenCode config for the provider: its models, the first as the model
// GET /v1/models           the models, with IDR prices per million tokens where given
// The app finds it through the system property andcode.account.url (http://127.0.0.1:PORT).
const http = require('http');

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

http.createServer((req, res) => {
  const path = new URL(req.url, 'http://localhost').pathname;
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
