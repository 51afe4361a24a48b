// Stand-in for an OpenAI-compatible model provider, used by the tests as the real OpenCode server's
// custom provider. POST /v1/chat/completions answers every request by streaming the words of the
// last user message in reverse order ("one two three" -> "three two one"), one chunk per word, in
// the chat-completions SSE format; GET /v1/models lists the one model. A user message "run: CMD" is
// answered with a call of the server's bash tool for CMD instead; once the tool's result comes back,
// the reply is that result's words in reverse order. Usage: node server.js PORT
// (0 picks a free port); it prints "listening PORT" once ready.
const http = require("http");

function lastUserText(body) {
  const messages = (body && body.messages) || [];
  for (let i = messages.length - 1; i >= 0; i--) {
    const m = messages[i];
    if (m.role !== "user") continue;
    if (typeof m.content === "string") return m.content;
    if (Array.isArray(m.content)) return m.content.filter((c) => c.type === "text").map((c) => c.text).join(" ");
  }
  return "";
}

/** The command a "run: CMD" user message asks for, unless the conversation already holds the tool's result. */
function requestedCommand(body) {
  const messages = (body && body.messages) || [];
  const last = messages[messages.length - 1];
  if (!last || last.role !== "user") return null;
  if (!(body.tools || []).some((t) => t.function && t.function.name === "bash")) return null;
  const m = /^\s*run:\s*(.+)$/s.exec(lastUserText(body));
  return m ? m[1].trim() : null;
}

/** The text of the last tool result, when the conversation ends with one. */
function toolResult(body) {
  const messages = (body && body.messages) || [];
  const last = messages[messages.length - 1];
  if (!last || last.role !== "tool") return null;
  if (typeof last.content === "string") return last.content;
  return (last.content || []).filter((c) => c.type === "text").map((c) => c.text).join(" ");
}

const server = http.createServer((req, res) => {
  if (req.method === "GET" && req.url.endsWith("/models")) {
    res.writeHead(200, { "Content-Type": "application/json" });
    res.end(JSON.stringify({ object: "list", data: [{ id: "echo-1", object: "model", owned_by: "stub" }] }));
    return;
  }
  if (req.method !== "POST" || !req.url.endsWith("/chat/completions")) {
    res.writeHead(404, { "Content-Type": "application/json" });
    res.end(JSON.stringify({ error: { message: "not found" } }));
    return;
  }
  let raw = "";
  req.on("data", (c) => (raw += c));
  req.on("end", () => {
    const body = JSON.parse(raw || "{}");
    const command = requestedCommand(body);
    const result = toolResult(body);
    const text = result !== null ? result : lastUserText(body);
    const words = text.trim().split(/\s+/).filter(Boolean).reverse();
    const id = "chatcmpl-" + Date.now();
    const chunk = (delta, finish) => ({
      id, object: "chat.completion.chunk", created: Math.floor(Date.now() / 1000), model: body.model || "echo-1",
      choices: [{ index: 0, delta, finish_reason: finish }],
    });
    if (!body.stream) {
      res.writeHead(200, { "Content-Type": "application/json" });
      res.end(JSON.stringify({
        id, object: "chat.completion", created: Math.floor(Date.now() / 1000), model: body.model || "echo-1",
        choices: [{ index: 0, message: { role: "assistant", content: words.join(" ") }, finish_reason: "stop" }],
        usage: { prompt_tokens: text.length, completion_tokens: words.length, total_tokens: text.length + words.length },
      }));
      return;
    }
    res.writeHead(200, { "Content-Type": "text/event-stream", "Cache-Control": "no-cache", Connection: "keep-alive" });
    const send = (obj) => res.write("data: " + JSON.stringify(obj) + "\n\n");
    if (command !== null && body.stream) {
      const args = JSON.stringify({ command, description: "Runs the requested command" });
      send(chunk({ role: "assistant", content: null, tool_calls: [{ index: 0, id: "call_" + Date.now(), type: "function",
        function: { name: "bash", arguments: args } }] }, null));
      send(chunk({}, "tool_calls"));
      res.write("data: [DONE]\n\n");
      res.end();
      return;
    }
    send(chunk({ role: "assistant", content: "" }, null));
    let i = 0;
    const next = () => {
      if (i < words.length) {
        send(chunk({ content: (i === 0 ? "" : " ") + words[i] }, null));
        i++;
        setTimeout(next, 20);
        return;
      }
      send(chunk({}, "stop"));
      send({ id, object: "chat.completion.chunk", created: Math.floor(Date.now() / 1000), model: body.model || "echo-1", choices: [],
        usage: { prompt_tokens: text.length, completion_tokens: words.length, total_tokens: text.length + words.length } });
      res.write("data: [DONE]\n\n");
      res.end();
    };
    next();
  });
});

server.listen(Number(process.argv[2] || 0), "127.0.0.1", () => {
  console.log("listening " + server.address().port);
});
