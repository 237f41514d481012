package unnamed;

final class TimerThread extends Thread {
    private final PurchaseDialog owner;

    TimerThread(PurchaseDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        // Runs the owner's applyPurchase on this thread instead of the caller's.
        PurchaseDialog.applyPurchase(this.owner);
    }
}
