/*
 * Builds four named SyntaxTheme instances once at class load and exposes them as a map built by
 * mapOf from Pair name-and-theme pairs. oneDarkSyntax is the very instance stored under "one-dark",
 * so both references are identical.
 */
package app.theme;



import androidx.compose.ui.graphics.ColorKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import java.util.Map;


public abstract class SyntaxThemes {
    public static final SyntaxTheme oneDarkSyntax;
    public static final Map themes;

    static {
        SyntaxTheme syntaxTheme = new SyntaxTheme(ColorKt.Color(4291197149L), ColorKt.Color(4288201593L), ColorKt.Color(4284244848L), ColorKt.Color(4291926630L), ColorKt.Color(4284592111L), ColorKt.Color(4293247099L), ColorKt.Color(4292897909L), ColorKt.Color(4283872962L));
        oneDarkSyntax = syntaxTheme;
        // Several entries repeat a value across slots, such as keyword and operator, but each is
        // passed as its own argument.
        themes = MapsKt.mapOf(new Pair[]{new Pair("one-dark", syntaxTheme), new Pair("monokai", new SyntaxTheme(ColorKt.Color(4294518386L), ColorKt.Color(4293319540L), ColorKt.Color(4285886814L), ColorKt.Color(4289626623L), ColorKt.Color(4289126958L), ColorKt.Color(4284930543L), ColorKt.Color(4294809375L), ColorKt.Color(4294518386L))), new Pair("github-dark", new SyntaxTheme(ColorKt.Color(4294933362L), ColorKt.Color(4289058559L), ColorKt.Color(4287337630L), ColorKt.Color(4286169343L), ColorKt.Color(4291995903L), ColorKt.Color(4294944343L), ColorKt.Color(4294943128L), ColorKt.Color(4294933362L))), new Pair("solarized-dark", new SyntaxTheme(ColorKt.Color(4286945536L), ColorKt.Color(4280983960L), ColorKt.Color(4283985525L), ColorKt.Color(4292032130L), ColorKt.Color(4280716242L), ColorKt.Color(4290087168L), ColorKt.Color(4280716242L), ColorKt.Color(4286945536L)))});
    }
}
