/*
 * An entry of a workspace list, held in a MutableState and handed on as it is by chat/StateActionDispatcher kind 7;
 * the first commit reads no member of it.
 */
package app.workspace

interface WorkspaceItem
