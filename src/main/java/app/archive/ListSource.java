/*
 * Supplies a raw List through getItems, with no element type fixed.
 */
package app.archive;

import java.util.List;

public interface ListSource {

    List getItems();
}
