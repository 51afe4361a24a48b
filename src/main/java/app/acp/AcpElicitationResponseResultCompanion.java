/*
 * Supplies the static instance held by AcpElicitationResponseResultSerializer via serializer().
 */
package app.acp;

public final class AcpElicitationResponseResultCompanion {
    public final j4.KSerializer serializer() {
        return AcpElicitationResponseResultSerializer.INSTANCE;
    }
}
