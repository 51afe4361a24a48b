/*
 * Picks one timestamp per chat, falling back from archived to updated to created, and compares the
 * two chats with their arguments swapped.
 */
package app.archive;

import kotlin.comparisons.ComparisonsKt;

import com.dalvaro.andcode.core.api.OpenCodeSession;

import java.util.Comparator;

// Orders chats newest first by archived time, else updated time, else created time.
public final class SessionByTimeComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        ArchivedChat secondChat = (ArchivedChat) second;
        Long archived = secondChat.session.getTime().getArchived();
        long secondTime;
        // Fallback example: archived null and updated 500 gives 500. Archived and updated both
        // null gives the created time, which is read as a primitive long.
        if (archived == null) {
            OpenCodeSession session = secondChat.session;
            archived = session.getTime().getUpdated();
            if (archived == null) {
                secondTime = session.getTime().getCreated();
            } else {
                secondTime = archived;
            }
        } else {
            secondTime = archived;
        }
        Long secondKey = secondTime;

        ArchivedChat firstChat = (ArchivedChat) first;
        Long firstArchived = firstChat.session.getTime().getArchived();
        long firstTime;
        if (firstArchived == null) {
            OpenCodeSession session = firstChat.session;
            firstArchived = session.getTime().getUpdated();
            if (firstArchived == null) {
                firstTime = session.getTime().getCreated();
            } else {
                firstTime = firstArchived;
            }
        } else {
            firstTime = firstArchived;
        }

        // Passing the second chat's key first is what reverses the order. Keys from different
        // fields are compared directly, so one chat's archived time can be weighed against another
        // chat's updated time.
        return ComparisonsKt.compareValues(secondKey, firstTime);
    }
}
