/*
 * Once started, runs PurchaseDialog.applyPurchase for its owner dialog on this thread, not the
 * caller's.
 */
package unnamed;

final class PurchaseThread extends Thread {
    private final PurchaseDialog owner;

    PurchaseThread(PurchaseDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        PurchaseDialog.applyPurchase(this.owner);
    }
}
