package app.runtime2;

import app.workspace.TextMappers;
import java.util.List;
import java.util.Set;

public abstract class ProviderIds {
   public static final Set KNOWN_PREFIXES = B3.G_2.K(new String[]{"", "", "", ""});
   public static final W3.p_2 PRIMARY_REGEX = new W3.p_2("");
   public static final W3.p_2 SECONDARY_REGEX = new W3.p_2("");

   public static Entry parseModelId(String modelId, String label) {
      List parts = W3.s_2.u1(modelId, new char[]{});
      String prefix = (String) B3.o_2.y1(parts);
      if(parts.size() > 1 && KNOWN_PREFIXES.contains(prefix)) {
         String model = B3.o_2.x1(B3.o_2.n1(parts), "-", null, null, null, 62);
         return new Entry(model, prefix, label);
      } else {
         return new Entry(modelId, null, label);
      }
   }

   public static List splitLines(String input) {
      V3.t_2 mapped = V3.n_2.S(W3.s_2.l1(input), TrimReference.INSTANCE);
      NotEmptyFilter filter = NotEmptyFilter.instance;
      return V3.n_2.V(V3.n_2.T(new V3.h_2(mapped, true, filter), new TextMappers(26)));
   }
}
