/*
 * Immutable value holding eight long slots, with value equality, hashing and a readable toString
 * over all eight. Fields are declared alphabetically, but every method handles them in constructor
 * order, keyword first and operator last.
 */
package app.theme;

import S.n_2;

import l0.t_2;

import r.a_2;

public final class SyntaxTheme {
    public final long comment;
    public final long function;
    public final long keyword;
    public final long number;
    public final long operator;
    public final long string;
    public final long type;
    public final long variable;

    /**
     * Call sites pass values positionally in this order, which differs from the field declaration
     * order, so a swapped pair of arguments still compiles.
     */
    public SyntaxTheme(long keyword, long string, long comment, long number, long function, long type, long variable, long operator) {
        this.keyword = keyword;
        this.string = string;
        this.comment = comment;
        this.number = number;
        this.function = function;
        this.type = type;
        this.variable = variable;
        this.operator = operator;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyntaxTheme)) {
            return false;
        }
        SyntaxTheme syntaxTheme = (SyntaxTheme) other;
        // Each slot is compared with t_2.c in constructor order, and the chain stops at the first
        // mismatch.
        return t_2.c(this.keyword, syntaxTheme.keyword) && t_2.c(this.string, syntaxTheme.string) && t_2.c(this.comment, syntaxTheme.comment) && t_2.c(this.number, syntaxTheme.number) && t_2.c(this.function, syntaxTheme.function) && t_2.c(this.type, syntaxTheme.type) && t_2.c(this.variable, syntaxTheme.variable) && t_2.c(this.operator, syntaxTheme.operator);
    }

    @Override
    public final int hashCode() {
        // value is unused
        int i = t_2.h;
        // Folds the slots through a_2.b in constructor order, starting from keyword's hash times
        // 31, then adds operator's hash unscaled. Any slot added to equals must be folded in here
        // too.
        return Long.hashCode(this.operator) + a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(a_2.b(Long.hashCode(this.keyword) * 31, 31, this.string), 31, this.comment), 31, this.number), 31, this.function), 31, this.type), 31, this.variable);
    }

    @Override
    public final String toString() {
        StringBuilder builder = n_2.t("SyntaxTheme(keyword=", t_2.i(this.keyword), ", string=", t_2.i(this.string), ", comment=");
        n_2.z(builder, t_2.i(this.comment), ", number=", t_2.i(this.number), ", function=");
        n_2.z(builder, t_2.i(this.function), ", type=", t_2.i(this.type), ", variable=");
        builder.append(t_2.i(this.variable));
        builder.append(", operator=");
        builder.append(t_2.i(this.operator));
        builder.append(')');
        return builder.toString();
    }
}
