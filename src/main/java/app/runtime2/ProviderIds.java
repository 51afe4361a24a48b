/*
 * Static helpers for provider model ids and line lists. parseModelId splits an id and takes off a
 * recognised last part, and splitLines turns text into a list through a lazy sequence pipeline.
 */
package app.runtime2;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.Sequence;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import app.workspace.TextMappers;
import java.util.List;
import java.util.Set;

public abstract class ProviderIds {
   public static final Set KNOWN_PREFIXES = SetsKt.setOf(new String[]{"", "", "", ""});
   public static final Regex PRIMARY_REGEX = new Regex("");
   public static final Regex SECONDARY_REGEX = new Regex("");

   /**
    * Only the last split part is checked against KNOWN_PREFIXES. If it matches and other parts
    * exist, those parts are rejoined with "-" as the model and the matched part goes into the
    * Entry. Otherwise the whole id is kept with null in that slot.
    */
   public static Entry parseModelId(String modelId, String label) {
      List parts = StringsKt.split(modelId, new char[]{}, false, 0);
      String prefix = (String) CollectionsKt.last(parts);
      if(parts.size() > 1 && KNOWN_PREFIXES.contains(prefix)) {
         String model = CollectionsKt.joinToString(CollectionsKt.dropLast(parts, 1), "-", "", "", -1, "...", null);
         return new Entry(model, prefix, label);
      } else {
         return new Entry(modelId, null, label);
      }
   }

   public static List splitLines(String input) {
      // Each line is mapped with TrimReference and kept only if NotEmptyFilter accepts it. It is
      // then mapped by TextMappers(26), and any line that maps to null is dropped.
      Sequence mapped = SequencesKt.map(StringsKt.lineSequence(input), TrimReference.INSTANCE);
      NotEmptyFilter filter = NotEmptyFilter.instance;
      return SequencesKt.toList(SequencesKt.mapNotNull(new FilteringSequence(mapped, true, filter), new TextMappers(26)));
   }
}
