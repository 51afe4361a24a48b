// Stand-in for a V2 OpenCode server (the api/... REST surface and its api/event stream), used by the
// tests of the app's V2 client. It holds sessions and messages in memory and answers the endpoints
// the client calls: api/info, sessions (list with cursor pages, create, get, rename or archive by
// PATCH, delete), session messages, agent and model selection, prompt, interrupt, active sessions,
// pending permissions and forms, permission replies, and the event stream. A prompt is answered by the stand-in itself:
// the words of the prompt in reverse order, streamed one word per text delta, 30 ms apart, so an
// interrupt can land midway. With a password argument every request needs Basic auth (user
// "opencode") and is refused with a tagged 401 otherwise. Usage: node server.js PORT [PASSWORD]; it
// prints "listening PORT" once ready.
const http = require("http");

const password = process.argv[3] || "";
const sessions = new Map(); // id -> session
const messages = new Map(); // session id -> [message], oldest first
const running = new Map(); // session id -> { timer, assistant }
const listeners = new Set();
let counter = 0;
const newId = (prefix) => `${prefix}_${Date.now().toString(36)}${(counter++).toString(36).padStart(4, "0")}`;

function emit(type, data) {
  const frame = "data: " + JSON.stringify({ type, data }) + "\n\n";
  for (const res of listeners) res.write(frame);
}

function send(res, status, body) {
  res.writeHead(status, { "Content-Type": "application/json" });
  res.end(body === undefined ? "" : JSON.stringify(body));
}

function page(items) {
  return { data: items, cursor: { next: null } };
}

function finish(sessionId, outcome) {
  const run = running.get(sessionId);
  if (!run) return false;
  clearTimeout(run.timer);
  running.delete(sessionId);
  const text = run.words.slice(0, run.sent).join(" ");
  run.assistant.content = [{ type: "text", text }];
  run.assistant.time.completed = Date.now();
  const base = { sessionID: sessionId, assistantMessageID: run.assistant.id };
  emit("session.text.ended", { ...base, ordinal: 0, text });
  if (outcome === "succeeded") {
    run.assistant.tokens = { input: run.words.length, output: run.sent };
    emit("session.step.ended", { ...base, tokens: run.assistant.tokens });
    emit("session.execution.succeeded", { sessionID: sessionId });
  } else {
    run.assistant.error = { type: "aborted", message: "interrupted" };
    emit("session.execution.interrupted", { sessionID: sessionId });
  }
  return true;
}

function prompt(session, body) {
  const list = messages.get(session.id);
  const user = { type: "user", id: newId("msg"), text: body.text || "", time: { created: Date.now() } };
  list.push(user);
  if (body.resume === false) return;
  const assistant = { type: "assistant", id: newId("msg"), agent: session.agent || "build", model: session.model || null,
    content: [], time: { created: Date.now() } };
  list.push(assistant);
  const words = (body.text || "").trim().split(/\s+/).filter(Boolean).reverse();
  const run = { assistant, words, sent: 0, timer: null };
  running.set(session.id, run);
  const base = { sessionID: session.id, assistantMessageID: assistant.id };
  emit("session.execution.started", { sessionID: session.id });
  emit("session.step.started", { ...base, agent: assistant.agent, model: assistant.model });
  emit("session.text.started", { ...base, ordinal: 0 });
  const tick = () => {
    if (run.sent >= words.length) return finish(session.id, "succeeded");
    emit("session.text.delta", { ...base, ordinal: 0, delta: (run.sent === 0 ? "" : " ") + words[run.sent] });
    run.sent++;
    run.timer = setTimeout(tick, 30);
  };
  run.timer = setTimeout(tick, 30);
}

function authorized(req) {
  if (!password) return true;
  const expected = "Basic " + Buffer.from("opencode:" + password).toString("base64");
  return req.headers.authorization === expected;
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, "http://localhost");
  const parts = url.pathname.split("/").filter(Boolean).map(decodeURIComponent);
  if (!authorized(req)) return send(res, 401, { _tag: "UnauthorizedError", message: "Unauthorized" });
  let raw = "";
  req.on("data", (c) => (raw += c));
  req.on("end", () => {
    const body = raw ? JSON.parse(raw) : {};
    const route = req.method + " " + parts.join("/");
    if (route === "GET api/info") return send(res, 200, { version: "2.0.0-stand-in" });
    if (route === "GET api/event") {
      res.writeHead(200, { "Content-Type": "text/event-stream", "Cache-Control": "no-cache" });
      res.write("data: " + JSON.stringify({ type: "server.connected", data: {} }) + "\n\n");
      listeners.add(res);
      res.on("close", () => listeners.delete(res));
      return;
    }
    if (route === "GET api/session/active") {
      return send(res, 200, { data: Object.fromEntries([...running.keys()].map((id) => [id, { type: "busy" }])) });
    }
    if (route === "GET api/permission/request" || route === "GET api/form") return send(res, 200, { data: [] });
    if (route === "GET api/session") {
      const directory = url.searchParams.get("directory");
      const list = [...sessions.values()].filter((s) => !directory || s.location.directory === directory);
      return send(res, 200, page(list.sort((a, b) => b.time.updated - a.time.updated)));
    }
    if (route === "POST api/session") {
      const now = Date.now();
      const session = { id: newId("ses"), title: body.title || "New session", version: "2.0.0-stand-in",
        location: { directory: (body.location && body.location.directory) || process.cwd() },
        time: { created: now, updated: now }, metadata: {} };
      sessions.set(session.id, session);
      messages.set(session.id, []);
      emit("session.created", { sessionID: session.id });
      return send(res, 200, { data: session });
    }
    if (parts[0] !== "api" || parts[1] !== "session" || !parts[2]) return send(res, 404, { _tag: "NotFound", message: "No route " + route });
    const session = sessions.get(parts[2]);
    if (!session) return send(res, 404, { _tag: "NotFound", message: "Session not found: " + parts[2] });
    const action = parts.slice(3).join("/");
    if (action === "") {
      if (req.method === "GET") return send(res, 200, { data: session });
      if (req.method === "DELETE") {
        finish(session.id, "interrupted");
        sessions.delete(session.id);
        messages.delete(session.id);
        return send(res, 200, { data: true });
      }
      if (req.method === "PATCH") {
        if (typeof body.title === "string") session.title = body.title;
        if (body.metadata) session.metadata = Object.fromEntries(Object.entries(body.metadata).filter(([, v]) => v !== null));
        session.time.updated = Date.now();
        return send(res, 200, { data: session });
      }
    }
    if (req.method === "GET" && action === "message") {
      const list = [...messages.get(session.id)];
      return send(res, 200, page(url.searchParams.get("order") === "desc" ? list.reverse() : list));
    }
    if (req.method === "POST" && action === "agent") {
      session.agent = body.agent;
      return send(res, 200, { data: true });
    }
    if (req.method === "POST" && action === "model") {
      session.model = body.model;
      return send(res, 200, { data: true });
    }
    if (req.method === "POST" && action === "prompt") {
      prompt(session, body);
      return send(res, 200, { data: true });
    }
    if (req.method === "POST" && action === "interrupt") return send(res, 200, { interrupted: finish(session.id, "interrupted") });
    // A permission reply is taken as it comes (this stand-in asks for none itself) and announced on the stream.
    if (req.method === "POST" && parts[3] === "permission" && parts[5] === "reply") {
      emit("permission.replied", { sessionID: session.id, requestID: parts[4], reply: body.decision });
      return send(res, 200, { data: true });
    }
    send(res, 404, { _tag: "NotFound", message: "No route " + route });
  });
});

server.listen(Number(process.argv[2] || 0), "127.0.0.1", () => {
  console.log("listening " + server.address().port);
});
