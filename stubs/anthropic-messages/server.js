// Stand-in for an Anthropic-style messages endpoint, the model service of the real Claude Code CLI in the tests
// (its ANTHROPIC_BASE_URL points here). POST /v1/messages answers with the words of the last user text in reverse
// order ("one two three" -> "three two one"), streamed as message_start, content_block_start/delta/stop,
// message_delta and message_stop events (or one JSON message when stream is off). A user text "run: CMD" is
// answered with a call of the CLI's Bash tool for CMD; once its tool_result comes back, the reply is the result's
// words in reverse order. A request for a chat's title ("Reply with a title of at most N words for a chat that starts
// with the following message. ...", then the message after a blank line) is answered with the message's first N
// words, each capitalised ("one two three" -> "One Two Three"). POST /v1/messages/count_tokens counts characters. Usage: node server.js PORT (0 picks a
// free port); it prints "listening PORT" once ready.
const http = require("http");

const texts = (content) =>
  typeof content === "string" ? [content] : (content || []).filter((c) => c.type === "text").map((c) => c.text);

/** The last user text that is not a system reminder the CLI adds. */
function lastUserText(body) {
  const messages = body.messages || [];
  for (let i = messages.length - 1; i >= 0; i--) {
    if (messages[i].role !== "user") continue;
    const own = texts(messages[i].content).filter((t) => !t.trim().startsWith("<system-reminder>"));
    if (own.length) return own.join(" ");
  }
  return "";
}

/** The text of the tool result the conversation ends with, or null. */
function toolResult(body) {
  const messages = body.messages || [];
  const last = messages[messages.length - 1];
  if (!last || last.role !== "user" || typeof last.content === "string") return null;
  const result = last.content.find((c) => c.type === "tool_result");
  if (!result) return null;
  return typeof result.content === "string" ? result.content : texts(result.content).join(" ");
}

function requestedCommand(body) {
  if (!(body.tools || []).some((t) => t.name === "Bash")) return null;
  const m = /^\s*run:\s*(.+)$/s.exec(lastUserText(body));
  return m ? m[1].trim() : null;
}

/** The words a title request asks for, or null when the text asks no title. */
function title(text) {
  const m = /^Reply with a title of at most (\d+) words[^\n]*\n\n([\s\S]*)$/.exec(text);
  if (!m) return null;
  return m[2].trim().split(/\s+/).filter(Boolean).slice(0, Number(m[1])).map((w) => w[0].toUpperCase() + w.slice(1));
}

const server = http.createServer((req, res) => {
  let raw = "";
  req.on("data", (c) => (raw += c));
  req.on("end", () => {
    const path = req.url.split("?")[0];
    const body = raw ? JSON.parse(raw) : {};
    if (req.method === "POST" && path.endsWith("/v1/messages/count_tokens")) {
      res.writeHead(200, { "Content-Type": "application/json" });
      res.end(JSON.stringify({ input_tokens: raw.length }));
      return;
    }
    if (req.method !== "POST" || !path.endsWith("/v1/messages")) {
      res.writeHead(404, { "Content-Type": "application/json" });
      res.end(JSON.stringify({ type: "error", error: { type: "not_found_error", message: "not found" } }));
      return;
    }
    const result = toolResult(body);
    const command = result === null ? requestedCommand(body) : null;
    const words = (result === null && title(lastUserText(body))) ||
      (result !== null ? result : lastUserText(body)).trim().split(/\s+/).filter(Boolean).reverse();
    const id = "msg_" + Date.now();
    const usage = { input_tokens: raw.length, output_tokens: words.length };
    const model = body.model || "claude-stand-in";
    const toolUse = { type: "tool_use", id: "toolu_" + Date.now(), name: "Bash", input: { command, description: "Runs the requested command" } };
    const stopReason = command !== null ? "tool_use" : "end_turn";
    if (!body.stream) {
      res.writeHead(200, { "Content-Type": "application/json" });
      res.end(JSON.stringify({ id, type: "message", role: "assistant", model, stop_reason: stopReason, stop_sequence: null, usage,
        content: command !== null ? [toolUse] : [{ type: "text", text: words.join(" ") }] }));
      return;
    }
    res.writeHead(200, { "Content-Type": "text/event-stream", "Cache-Control": "no-cache", Connection: "keep-alive" });
    const send = (type, data) => res.write(`event: ${type}\ndata: ${JSON.stringify({ type, ...data })}\n\n`);
    send("message_start", { message: { id, type: "message", role: "assistant", model, content: [], stop_reason: null, stop_sequence: null,
      usage: { input_tokens: usage.input_tokens, output_tokens: 0 } } });
    const finish = () => {
      send("content_block_stop", { index: 0 });
      send("message_delta", { delta: { stop_reason: stopReason, stop_sequence: null }, usage: { output_tokens: words.length } });
      send("message_stop", {});
      res.end();
    };
    if (command !== null) {
      send("content_block_start", { index: 0, content_block: { ...toolUse, input: {} } });
      send("content_block_delta", { index: 0, delta: { type: "input_json_delta", partial_json: JSON.stringify(toolUse.input) } });
      finish();
      return;
    }
    send("content_block_start", { index: 0, content_block: { type: "text", text: "" } });
    let i = 0;
    const next = () => {
      if (i >= words.length) return finish();
      send("content_block_delta", { index: 0, delta: { type: "text_delta", text: (i === 0 ? "" : " ") + words[i] } });
      i++;
      setTimeout(next, 20);
    };
    next();
  });
});

server.listen(Number(process.argv[2] || 0), "127.0.0.1", () => console.log("listening " + server.address().port));
