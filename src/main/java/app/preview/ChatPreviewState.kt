/*
 * A schedule as the chat2 dispatcher and the chat's list keys name it: the model's ScheduleSpec.
 */
package app.preview

typealias ChatPreviewState = model.ScheduleSpec
