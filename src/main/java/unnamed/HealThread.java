/*
 * Once started, applies the owner dialog's purchase through PurchaseDialog.applyPurchase on this
 * separate thread.
 */
package unnamed;

final class HealThread extends Thread {
    private final PurchaseDialog owner;

    HealThread(PurchaseDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        PurchaseDialog.applyPurchase(this.owner);
    }
}
