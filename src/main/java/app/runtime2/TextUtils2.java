/*
 * Text helpers for log output. readTail loads the end of a file as UTF-8 text, and tailLines cuts
 * text down to its last few lines. readTail turns any read failure into its initial empty result,
 * and tailLines drops one trailing empty line before counting.
 */
package app.runtime2;

import kotlin.text.StringsKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import app.chat.ChatUtilsKt;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public abstract class TextUtils2 {
   public static final Regex STRIP_REGEX = new Regex("");

   public static String tailLines(int limit, String text) {
      // An empty text or a limit of zero or less returns at once, without splitting.
      if (text.length() == 0 || limit <= 0) {
         return "";
      }
      Iterable lines = StringsKt.split(STRIP_REGEX.replace(text, ""), new char[]{}, false, 0);
      ArrayList trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
      List result = trimmed;
      for (String line : (Iterable<String>) lines) {
         String before = StringsKt.trimEnd(line, new char[]{'\r'});
         // Each line loses its trailing carriage returns and then everything from any remaining
         // one onward. For example, "abc\r\r" becomes "abc" and "ab\rcd" becomes "ab".
         trimmed.add(StringsKt.substringBefore(before, '\r', before));
      }
      // a trailing empty line is not counted
      return CollectionsKt.joinToString(CollectionsKt.takeLast(((CharSequence) CollectionsKt.last(result)).length() == 0 ? CollectionsKt.dropLast(result, 1) : result, limit), "\n",
              "", "", -1, "...", null);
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
               // Reading starts 1,048,576 bytes before the end, or at 0 for a smaller file. For
               // example, a 3,000,000-byte file is read from offset 1,951,424.
               long skip = RangeUtils.coerceAtLeast(length - 1048576L, 0L);
               reader.seek(skip);
               // The int cast cannot overflow because at most 1,048,576 bytes remain.
               byte[] bytes = new byte[(int) (length - skip)];
               reader.readFully(bytes);
               // Starting mid-file can split a multi-byte character. The String constructor
               // replaces such partial bytes instead of failing.
               outcome = new String(bytes, Charsets.UTF_8);
            } catch (Throwable e) {
               CloseableKt.closeFinally(reader, e);
               throw e;
            }
            CloseableKt.closeFinally(reader, null);
         } catch (Throwable e) {
            outcome = ChatUtilsKt.createFailure(e);
         }
         // A failure leaves value at its initial text. Only a successful read replaces it.
         if (!(outcome instanceof Result.Failure)) {
            value = outcome;
         }
         text = (String) value;
      }
      return text;
   }
}
