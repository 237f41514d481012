package unnamed;

class ListNode {

    /**
     * Points to the previous item in the list or null if this item is not
     * currently in a list.
     */
    ListNode prev = null;
    /**
     * Points to the next item in the list or null if this item is not currently
     * in a list.
     */
    ListNode next = null;

    protected ListNode() {
    }
    
    /**
     * Throws if the node is in no list. next is dereferenced without a check, so the node must
     * have a successor. Both links end cleared.
     */
    final void unlink() {
        if (prev == null && next == null) {
            throw new IllegalArgumentException("remove item not in a list");
        }

        if (prev != null) {
            prev.next = next;
        }

        next.prev = prev;
        prev = next = null;
    }
}
