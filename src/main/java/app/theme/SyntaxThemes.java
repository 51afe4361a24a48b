/*
 * Builds four named SyntaxTheme instances once at class load and exposes them as a map built by
 * C_2.a0 from j name-and-theme pairs. oneDarkSyntax is the very instance stored under "one-dark",
 * so both references are identical.
 */
package app.theme;

import A3.j;

import B3.C_2;

import java.util.Map;

import l0.J_2;

public abstract class SyntaxThemes {
    public static final SyntaxTheme oneDarkSyntax;
    public static final Map themes;

    static {
        SyntaxTheme syntaxTheme = new SyntaxTheme(J_2.d(4291197149L), J_2.d(4288201593L), J_2.d(4284244848L), J_2.d(4291926630L), J_2.d(4284592111L), J_2.d(4293247099L), J_2.d(4292897909L), J_2.d(4283872962L));
        oneDarkSyntax = syntaxTheme;
        // Several entries repeat a value across slots, such as keyword and operator, but each is
        // passed as its own argument.
        themes = C_2.a0(new j[]{new j("one-dark", syntaxTheme), new j("monokai", new SyntaxTheme(J_2.d(4294518386L), J_2.d(4293319540L), J_2.d(4285886814L), J_2.d(4289626623L), J_2.d(4289126958L), J_2.d(4284930543L), J_2.d(4294809375L), J_2.d(4294518386L))), new j("github-dark", new SyntaxTheme(J_2.d(4294933362L), J_2.d(4289058559L), J_2.d(4287337630L), J_2.d(4286169343L), J_2.d(4291995903L), J_2.d(4294944343L), J_2.d(4294943128L), J_2.d(4294933362L))), new j("solarized-dark", new SyntaxTheme(J_2.d(4286945536L), J_2.d(4280983960L), J_2.d(4283985525L), J_2.d(4292032130L), J_2.d(4280716242L), J_2.d(4290087168L), J_2.d(4280716242L), J_2.d(4286945536L)))});
    }
}
