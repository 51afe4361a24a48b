/*
 * The project's star state as the about sheet reads it: the checker's snapshot (count and whether this user starred it).
 */
package app.about

typealias StarStatus = caldalin.CaldaLinSnapshot
