package app.runtime2;

// Switch table for PromptKind: PERMISSION maps to case 1.
public abstract class PermissionSwitchMap {
    public static final int[] $SwitchMap$app$runtime2$PromptKind;

    static {
        int[] ordinals = new int[PromptKind.values().length];
        try {
            PromptKind permission = PromptKind.PERMISSION;
            ordinals[1] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$runtime2$PromptKind = ordinals;
    }
}
