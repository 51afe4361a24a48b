/*
 * Immutable value holding eight long slots, with value equality, hashing and a readable toString
 * over all eight. Fields are declared alphabetically, but every method handles them in constructor
 * order, keyword first and operator last.
 */
package app.theme;

import app.compose.MangledComposablesKt;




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
        // Each slot is compared with == in constructor order, and the chain stops at the first
        // mismatch.
        return this.keyword == syntaxTheme.keyword && this.string == syntaxTheme.string && this.comment == syntaxTheme.comment && this.number == syntaxTheme.number && this.function == syntaxTheme.function && this.type == syntaxTheme.type && this.variable == syntaxTheme.variable && this.operator == syntaxTheme.operator;
    }

    @Override
    public final int hashCode() {
        // Folds the slots as (hash + next) * 31 in constructor order, starting from keyword's hash times
        // 31, then adds operator's hash unscaled. Any slot added to equals must be folded in here
        // too.
        return Long.hashCode(this.operator) + ((((((((((((Long.hashCode(this.keyword) * 31 + Long.hashCode(this.string)) * 31) + Long.hashCode(this.comment)) * 31) + Long.hashCode(this.number)) * 31) + Long.hashCode(this.function)) * 31) + Long.hashCode(this.type)) * 31) + Long.hashCode(this.variable)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SyntaxTheme(keyword=").append(MangledComposablesKt.colorToString(this.keyword)).append(", string=").append(MangledComposablesKt.colorToString(this.string)).append(", comment=");
        builder.append(MangledComposablesKt.colorToString(this.comment)).append(", number=").append(MangledComposablesKt.colorToString(this.number)).append(", function=");
        builder.append(MangledComposablesKt.colorToString(this.function)).append(", type=").append(MangledComposablesKt.colorToString(this.type)).append(", variable=");
        builder.append(MangledComposablesKt.colorToString(this.variable));
        builder.append(", operator=");
        builder.append(MangledComposablesKt.colorToString(this.operator));
        builder.append(')');
        return builder.toString();
    }
}
