#!/usr/bin/env node
// Stand-in for the permission bridge that the claude-code package the app installs brings on a phone (that
// package can't be had here): a PermissionRequest hook of the real Claude Code CLI, named in the rootfs's
// /etc/claude-code/managed-settings.json. As the CLI asks for a tool's permission it runs this with the hook's
// input (session_id, tool_name, tool_input, permission_suggestions) on stdin. It writes the request into the
// folder $ANDCODE_CLAUDE_BRIDGE names as <requestId>.json, in the form the app reads there (app.runtime.work.
// RuntimeWork: kind, requestId, androidSessionId, claudeSessionId, toolName, toolInput, permissionLabel,
// createdAtMs), waits for the app's <requestId>.response.json (decision "allow" or "deny", remember, message,
// updatedInput) and answers the CLI with it. Without the variable it answers nothing: the CLI decides alone.
const crypto = require("crypto");
const fs = require("fs");
const path = require("path");

const dir = process.env.ANDCODE_CLAUDE_BRIDGE;
if (!dir) process.exit(0);

// The hook's input, read as a stream: a synchronous read of stdin fails (EAGAIN) when the CLI's pipe has nothing in it yet.
let raw = "";
process.stdin.setEncoding("utf8").on("data", (chunk) => (raw += chunk)).on("end", () => ask(JSON.parse(raw)));

function ask(input) {
  const toolInput = input.tool_input || {};
  const requestId = crypto.randomUUID();
  const requestFile = path.join(dir, `${requestId}.json`);
  const responseFile = path.join(dir, `${requestId}.response.json`);
  const detail = toolInput.command || toolInput.file_path || toolInput.url || toolInput.pattern || "";

  fs.mkdirSync(dir, { recursive: true });
  // Written whole under another name first, so the app never reads half of it.
  fs.writeFileSync(`${requestFile}.tmp`, JSON.stringify({
    v: 1,
    kind: input.tool_name === "AskUserQuestion" ? "question" : "permission",
    requestId,
    androidSessionId: input.session_id,
    claudeSessionId: input.session_id,
    toolName: input.tool_name,
    toolInput,
    permissionLabel: detail ? `${input.tool_name}: ${detail}` : input.tool_name,
    createdAtMs: Date.now(),
  }));
  fs.renameSync(`${requestFile}.tmp`, requestFile);

  // The CLI stops this hook when its turn is aborted: the request is no longer pending.
  for (const signal of ["SIGTERM", "SIGINT", "SIGHUP"]) {
    process.on(signal, () => {
      fs.rmSync(requestFile, { force: true });
      process.exit(1);
    });
  }

  const wait = setInterval(() => {
    if (!fs.existsSync(responseFile)) return;
    clearInterval(wait);
    const response = JSON.parse(fs.readFileSync(responseFile, "utf8"));
    fs.rmSync(responseFile, { force: true });
    const decision = response.decision === "allow"
      ? {
          behavior: "allow",
          ...(response.updatedInput ? { updatedInput: response.updatedInput } : {}),
          // "Always": the rules the CLI itself offers to keep for this request.
          ...(response.remember && input.permission_suggestions ? { updatedPermissions: input.permission_suggestions } : {}),
        }
      : { behavior: "deny", message: response.message || "The user refused this from the app." };
    process.stdout.write(JSON.stringify({ hookSpecificOutput: { hookEventName: "PermissionRequest", decision } }) + "\n");
  }, 200);
}
