package app.runtime2;

import app.chat.ChatUtilsKt;
import app.ui.util.UiHelpers;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public abstract class TextUtils2 {
   public static final W3.p_2 STRIP_REGEX = new W3.p_2("");

   public static String tailLines(int limit, String text) {
      if (text.length() == 0 || limit <= 0) {
         return "";
      }
      Iterable lines = W3.s_2.u1(STRIP_REGEX.f(text, ""), new char[]{});
      ArrayList trimmed = new ArrayList<>(B3.q_2.X0(lines, 10));
      List result = trimmed;
      for (String line : (Iterable<String>) lines) {
         String before = W3.s_2.K1(line, '\r');
         trimmed.add(W3.s_2.A1(before, '\r', before));
      }
      // a trailing empty line is not counted
      return B3.o_2.x1(B3.o_2.N1(limit, ((CharSequence) B3.o_2.y1(result)).length() == 0 ? B3.o_2.n1(result) : result), "\n",
              null, null, null, 62);
   }

   // reads at most the last 1 MiB of the file, or "" when it cannot be read
   public static String readTail(File file) {
      String text = "";
      Object value = text;
      if (file != null && file.isFile()) {
         Object outcome;
         try {
            RandomAccessFile reader = new RandomAccessFile(file, "");
            try {
               long length = reader.length();
               long skip = RangeUtils.coerceAtLeast(length - 1048576L, 0L);
               reader.seek(skip);
               byte[] bytes = new byte[(int) (length - skip)];
               reader.readFully(bytes);
               outcome = new String(bytes, W3.b_2.a);
            } catch (Throwable e) {
               UiHelpers.closeFinally(reader, e);
               throw e;
            }
            UiHelpers.closeFinally(reader, null);
         } catch (Throwable e) {
            outcome = ChatUtilsKt.createFailure(e);
         }
         if (!(outcome instanceof A3.l_2)) {
            value = outcome;
         }
         text = (String) value;
      }
      return text;
   }
}
