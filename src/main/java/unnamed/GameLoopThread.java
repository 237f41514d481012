package unnamed;

final class GameLoopThread extends Thread {
    private final PurchaseDialog owner;

    GameLoopThread(PurchaseDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        // Calls applyPurchase for the owner on this thread, not the starting one.
        PurchaseDialog.applyPurchase(this.owner);
    }
}
