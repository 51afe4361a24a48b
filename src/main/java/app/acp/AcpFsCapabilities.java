/*
 * Serializable value recording whether text files can be read and written, with both flags
 * defaulting to true. equals, hashCode and toString use only those two flags, so instances with
 * the same flags compare equal.
 */
package app.acp;

@kotlinx.serialization.Serializable
public final class AcpFsCapabilities {
    public static final AcpFsCapabilitiesCompanion Companion = new AcpFsCapabilitiesCompanion();
    public final boolean readTextFile;
    public final boolean writeTextFile;

    // Bits of i mark which fields were present in the serialized form
    public AcpFsCapabilities(int i, boolean readTextFile, boolean writeTextFile) {
        // A field that is absent keeps its default of true. For example, with i = 2 and both
        // arguments false, bit 1 is clear so readTextFile is true, while writeTextFile is false.
        if ((i & 1) == 0) {
            this.readTextFile = true;
        } else {
            this.readTextFile = readTextFile;
        }
        if ((i & 2) == 0) {
            this.writeTextFile = true;
        } else {
            this.writeTextFile = writeTextFile;
        }
    }

    public AcpFsCapabilities() {
        this.readTextFile = true;
        this.writeTextFile = true;
    }

    public AcpFsCapabilities(boolean readTextFile, boolean writeTextFile) {
        this.readTextFile = readTextFile;
        this.writeTextFile = writeTextFile;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcpFsCapabilities)) {
            return false;
        }
        AcpFsCapabilities acpFsCapabilities = (AcpFsCapabilities) obj;
        return this.readTextFile == acpFsCapabilities.readTextFile && this.writeTextFile == acpFsCapabilities.writeTextFile;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so two true flags hash to 1231
        // * 31 + 1231 = 39392.
        return (Boolean.hashCode(this.readTextFile) * 31) + Boolean.hashCode(this.writeTextFile);
    }

    @Override
    public final String toString() {
        return "AcpFsCapabilities(readTextFile=" + this.readTextFile + ", writeTextFile=" + this.writeTextFile + ")";
    }
}
