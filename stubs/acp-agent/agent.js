#!/usr/bin/env node
// Stand-in for the Antigravity CLI `agy` (no package serves it): the commands the app runs through proot.
//   agy acp --stdio         an ACP agent on stdin/stdout (newline-delimited JSON-RPC 2.0): initialize, session/new
//                           (answers the models and modes it offers), session/load, session/set_config_option (a
//                           model or mode it doesn't offer is refused), session/prompt (streams session/update),
//                           session/cancel
//   agy models              the model list, one a line (id, then its label)
//   agy [...] --print TEXT  one answer to TEXT on stdout (the chat title: the message's first words)
//   agy --version
// A prompt gets its words back in reverse order, a chunk a word. A prompt "run: CMD" asks session/request_permission
// (not in the "bypassPermissions" mode) and on allow runs CMD with /bin/sh in the session's folder, streaming its
// output; in the "plan" mode it runs nothing and answers its plan. Once a model is chosen, a reply ends with it and its thought level.
// Each request's method and config values go to stderr (the app appends it to logs/agy-acp.log).
const { spawn } = require("child_process");
const readline = require("readline");

const MODELS = [["gemini-pro-high", "Gemini Pro (high)"], ["gemini-pro-low", "Gemini Pro (low)"], ["gemini-flash-low", "Gemini Flash"]];
// Over ACP a model is its id without the thought level, which is an option of its own ("thought_level").
const LEVELS = ["low", "medium", "high"];
const ACP_MODELS = [...new Set(MODELS.map(([id]) => id.replace(/-(low|medium|high)$/, "")))];
const MODES = [["default", "Default"], ["plan", "Plan"], ["bypassPermissions", "Full access"]];
const args = process.argv.slice(2);

if (args[0] === "--version") {
  console.log("agy 1.5.27 (stand-in)");
} else if (args[0] === "models") {
  for (const [id, label] of MODELS) console.log(id + " " + label);
} else if (args.includes("--print")) {
  const text = args[args.indexOf("--print") + 1] || "";
  const message = text.includes("\n\n") ? text.slice(text.lastIndexOf("\n\n") + 2) : text;
  console.log(message.split(/\s+/).filter(Boolean).slice(0, 6).join(" "));
} else if (args[0] === "acp") {
  serve();
} else {
  console.error("agy stand-in: unknown command " + args.join(" "));
  process.exit(2);
}

function serve() {
  const sessions = new Map(); // id -> { cwd, config, turn }
  const waiting = new Map(); // our request id -> { sessionId, resolve }
  let nextSession = 1;
  let nextRequest = 1;
  const send = (message) => process.stdout.write(JSON.stringify({ jsonrpc: "2.0", ...message }) + "\n");
  const update = (sessionId, body) => send({ method: "session/update", params: { sessionId, update: body } });
  const ask = (method, params) => new Promise((resolve) => {
    const id = "agy-" + nextRequest++;
    waiting.set(id, { sessionId: params.sessionId, resolve });
    send({ id, method, params });
  });

  const handlers = {
    initialize: () => ({ protocolVersion: 1, agentCapabilities: { loadSession: true, promptCapabilities: { image: true } }, authMethods: [] }),
    "session/new": (p) => {
      const id = "acp-" + nextSession++;
      sessions.set(id, { cwd: p.cwd || process.cwd(), config: {}, turn: null });
      return {
        sessionId: id,
        models: { currentModelId: ACP_MODELS[0], availableModels: ACP_MODELS.map((modelId) => ({ modelId, name: modelId })) },
        modes: { currentModeId: MODES[0][0], availableModes: MODES.map(([id, name]) => ({ id, name })) },
      };
    },
    "session/load": (p) => {
      if (!sessions.has(p.sessionId)) throw { code: -32002, message: "Session not found: " + p.sessionId };
      return null;
    },
    "session/set_config_option": (p) => {
      const offered = { model: ACP_MODELS, thought_level: LEVELS, mode: MODES.map(([id]) => id) }[p.configId];
      if (offered && !offered.includes(p.value)) throw { code: -32602, message: "Unknown " + p.configId + ": " + p.value };
      session(p.sessionId).config[p.configId] = p.value;
      return {};
    },
    "session/prompt": (p) => prompt(p.sessionId, (p.prompt || []).filter((b) => b.type === "text").map((b) => b.text).join("\n")),
  };

  function session(id) {
    const s = sessions.get(id);
    if (!s) throw { code: -32002, message: "Session not found: " + id };
    return s;
  }

  async function prompt(sessionId, text) {
    const s = session(sessionId);
    const turn = { cancelled: false, child: null, wake: null };
    s.turn = turn;
    const pause = (ms) => new Promise((resolve) => { turn.wake = resolve; setTimeout(resolve, ms); });
    try {
      const command = /^run:\s*(.+)$/s.exec(text.trim());
      if (command && s.config.mode === "plan") {
        update(sessionId, { sessionUpdate: "agent_message_chunk", content: { type: "text", text: "Plan: run " + command[1] + " " } });
      } else if (command) {
        await runTool(sessionId, s, turn, command[1]);
      } else {
        for (const word of text.split(/\s+/).filter(Boolean).reverse()) {
          if (turn.cancelled) break;
          update(sessionId, { sessionUpdate: "agent_message_chunk", content: { type: "text", text: word + " " } });
          await pause(40);
        }
      }
      if (s.config.model && !turn.cancelled) update(sessionId, { sessionUpdate: "agent_message_chunk", content: { type: "text", text: "(" + [s.config.model, s.config.thought_level].filter(Boolean).join(" ") + ")" } });
      return { stopReason: turn.cancelled ? "cancelled" : "end_turn" };
    } finally {
      s.turn = null;
    }
  }

  async function runTool(sessionId, s, turn, command) {
    const toolCallId = "call-" + nextRequest;
    const title = "Run " + command;
    update(sessionId, { sessionUpdate: "tool_call", toolCallId, title, kind: "execute", status: "pending", rawInput: { command } });
    if (s.config.mode !== "bypassPermissions") {
      const answer = await ask("session/request_permission", {
        sessionId,
        toolCall: { toolCallId, title, kind: "execute", rawInput: { command } },
        options: [
          { optionId: "allow-once", name: "Allow", kind: "allow_once" },
          { optionId: "allow-always", name: "Always allow", kind: "allow_always" },
          { optionId: "reject-once", name: "Reject", kind: "reject_once" },
        ],
      });
      const outcome = (answer && answer.outcome) || {};
      if (turn.cancelled || outcome.outcome !== "selected" || !String(outcome.optionId).startsWith("allow")) {
        update(sessionId, { sessionUpdate: "tool_call_update", toolCallId, status: "failed" });
        if (!turn.cancelled) update(sessionId, { sessionUpdate: "agent_message_chunk", content: { type: "text", text: "Not run: " + command } });
        return;
      }
    }
    update(sessionId, { sessionUpdate: "tool_call_update", toolCallId, status: "in_progress" });
    let output = "";
    const code = await new Promise((resolve) => {
      const child = spawn("/bin/sh", ["-c", command], { cwd: s.cwd, stdio: ["ignore", "pipe", "pipe"], detached: true });
      turn.child = child;
      turn.stop = () => resolve(null); // a cancel ends the turn without waiting for the command's pipes
      const take = (data) => {
        output += data;
        update(sessionId, { sessionUpdate: "agent_message_chunk", content: { type: "text", text: String(data) } });
      };
      child.stdout.on("data", take);
      child.stderr.on("data", take);
      child.on("error", () => resolve(127));
      child.on("close", (exit) => resolve(exit));
    });
    update(sessionId, {
      sessionUpdate: "tool_call_update", toolCallId, status: code === 0 ? "completed" : "failed",
      content: [{ type: "content", content: { type: "text", text: output } }],
    });
  }

  function cancel(sessionId) {
    const turn = sessions.get(sessionId)?.turn;
    if (!turn) return;
    turn.cancelled = true;
    if (turn.child) {
      try { process.kill(-turn.child.pid, "SIGKILL"); } catch (e) { /* already gone */ }
      turn.stop();
    }
    if (turn.wake) turn.wake();
    // A permission still asked is answered as cancelled, as the client does on session/cancel.
    for (const [id, ask] of waiting) {
      if (ask.sessionId === sessionId) {
        waiting.delete(id);
        ask.resolve({ outcome: { outcome: "cancelled" } });
      }
    }
  }

  readline.createInterface({ input: process.stdin }).on("line", async (line) => {
    if (!line.trim()) return;
    let message;
    try {
      message = JSON.parse(line);
    } catch (e) {
      return send({ id: null, error: { code: -32700, message: "Parse error" } });
    }
    const p = message.params || {};
    if (message.method) {
      console.error("agy: " + message.method + (p.configId ? " " + p.configId + "=" + p.value : ""));
    }
    if (message.method === undefined) {
      const ask = waiting.get(message.id);
      waiting.delete(message.id);
      if (ask) ask.resolve(message.result);
      return;
    }
    if (message.method === "session/cancel") return cancel(p.sessionId);
    if (message.id === undefined) return;
    const handler = handlers[message.method];
    if (!handler) return send({ id: message.id, error: { code: -32601, message: "Method not found: " + message.method } });
    try {
      send({ id: message.id, result: await handler(p) });
    } catch (e) {
      send({ id: message.id, error: { code: e.code || -32603, message: e.message || String(e) } });
    }
  }).on("close", () => process.exit(0));
}
