/*
 * begin and reset are empty hooks; clear writes 0 to PurchaseCode, the value it starts with.
 */
package mm.purchasesdk.state;

import mm.purchasesdk.PurchaseCode;

/**
 * Marks where a purchase step begins and ends; clear forgets the code that the last step stored.
 * Nothing reads a step's begin or end, so they hold no state.
 */
public class StateManager {
    public static void begin() {
    }

    public static void reset() {
    }

    public static void clear() {
        PurchaseCode.setCode(0);
    }
}
