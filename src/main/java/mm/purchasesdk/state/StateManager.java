package mm.purchasesdk.state;

import mm.purchasesdk.PurchaseCode;

/** Whether a purchase step is under way; clear forgets the code that the last step stored. */
public class StateManager {
    private static boolean busy = false;

    public static void begin() {
        busy = true;
    }

    public static void reset() {
        busy = false;
    }

    public static void clear() {
        PurchaseCode.setCode(0);
    }
}
