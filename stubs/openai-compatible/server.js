// Stand-in for an OpenAI-compatible model provider, used by the tests as the real OpenCode server's
// custom provider. POST /v1/chat/completions answers every request by streaming the words of the
// last user message in reverse order ("one two three" -> "three two one"), one chunk per word, in
// the chat-completions SSE format; GET /v1/models lists the one model. A user message "run: CMD" is
// answered with a call of the server's bash tool for CMD instead; once the tool's result comes back,
// the reply is that result's words in reverse order. Usage: node server.js PORT
// (0 picks a free port); it prints "listening PORT" once ready.
// POST /v1/responses answers the same way in the Responses API's SSE form (the wire form the Codex CLI uses as a custom
// model provider): the last user message's words reversed as output_text deltas; "run: CMD" gets a function call of the
// request's shell tool (shell_command, shell or exec_command, whichever the request offers) for CMD; once its output
// comes back, the reply is that output's words in reverse order.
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
  if (req.method === "POST" && req.url.endsWith("/responses")) {
    let raw = "";
    req.on("data", (c) => (raw += c));
    req.on("end", () => respond(JSON.parse(raw || "{}"), res));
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

/** The text of a Responses API input item's content (input_text/output_text parts or a plain string). */
function itemText(content) {
  if (typeof content === "string") return content;
  return (content || []).filter((c) => typeof c.text === "string").map((c) => c.text).join(" ");
}

/** The arguments of the request's shell tool for [command]: its name and JSON arguments, or null when it offers none. */
// The call asks to run outside the sandbox, so the client asks the user first (Codex's on-request approval).
function shellCall(tools, command) {
  const names = (tools || []).map((t) => t.name || (t.function && t.function.name));
  const escalate = { sandbox_permissions: "require_escalated", justification: "Run " + command + "?" };
  if (names.includes("shell_command")) return ["shell_command", { command, ...escalate }];
  if (names.includes("shell")) return ["shell", { command: ["bash", "-lc", command], ...escalate }];
  if (names.includes("exec_command")) return ["exec_command", { cmd: command, ...escalate }];
  return null;
}

function respond(body, res) {
  const input = Array.isArray(body.input) ? body.input : [];
  const last = input[input.length - 1] || {};
  let text = "";
  let call = null;
  if (last.type === "function_call_output" || last.type === "custom_tool_call_output") {
    const output = last.output;
    text = typeof output === "string" ? output : (output && output.content) || itemText(output);
    try { text = JSON.parse(text).output || text; } catch (e) { /* plain text */ }
    // Codex's shell tools put a header (exit code, wall time) before "Output:"; the command's output follows it.
    if (String(text).includes("Output:\n")) text = String(text).split("Output:\n").pop();
  } else {
    const user = input.filter((i) => i.role === "user").pop();
    text = user ? itemText(user.content) : "";
    const m = /^\s*run:\s*(.+)$/s.exec(text);
    if (m) call = shellCall(body.tools, m[1].trim());
  }
  const id = "resp_" + Date.now();
  const model = body.model || "echo-1";
  res.writeHead(200, { "Content-Type": "text/event-stream", "Cache-Control": "no-cache", Connection: "keep-alive" });
  const send = (type, obj) => res.write("event: " + type + "\ndata: " + JSON.stringify({ type, ...obj }) + "\n\n");
  const usage = { input_tokens: text.length, input_tokens_details: { cached_tokens: 0 }, output_tokens: 1,
    output_tokens_details: { reasoning_tokens: 0 }, total_tokens: text.length + 1 };
  const complete = () => {
    send("response.completed", { response: { id, object: "response", model, status: "completed", usage } });
    res.end();
  };
  send("response.created", { response: { id, object: "response", model, status: "in_progress" } });
  if (call) {
    const item = { type: "function_call", id: "fc_" + Date.now(), call_id: "call_" + Date.now(), name: call[0],
      arguments: JSON.stringify(call[1]), status: "completed" };
    send("response.output_item.added", { output_index: 0, item });
    send("response.output_item.done", { output_index: 0, item });
    return complete();
  }
  const words = String(text).trim().split(/\s+/).filter(Boolean).reverse();
  const itemId = "msg_" + Date.now();
  send("response.output_item.added", { output_index: 0,
    item: { type: "message", id: itemId, role: "assistant", status: "in_progress", content: [] } });
  let i = 0;
  const next = () => {
    if (i < words.length) {
      send("response.output_text.delta", { item_id: itemId, output_index: 0, content_index: 0, delta: (i === 0 ? "" : " ") + words[i] });
      i++;
      setTimeout(next, 20);
      return;
    }
    send("response.output_item.done", { output_index: 0, item: { type: "message", id: itemId, role: "assistant", status: "completed",
      content: [{ type: "output_text", text: words.join(" "), annotations: [] }] } });
    complete();
  };
  next();
}

server.listen(Number(process.argv[2] || 0), "127.0.0.1", () => {
  console.log("listening " + server.address().port);
});
