package app.runtime2;

// Switch table for RequestKind: PERMISSION maps to case 1.
public abstract class PermissionSwitchMap {
    public static final int[] $SwitchMap$app$runtime2$RequestKind;

    static {
        int[] ordinals = new int[RequestKind.values().length];
        try {
            RequestKind permission = RequestKind.PERMISSION;
            ordinals[1] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$runtime2$RequestKind = ordinals;
    }
}
