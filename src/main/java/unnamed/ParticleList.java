package unnamed;

/**
 * A ring of ListNodes with this list as its head, so that unlink always finds a successor.
 */
final class ParticleList extends ListNode {

    ParticleList() {
        prev = next = this;
    }

    final void add(ListNode node) {
        node.prev = prev;
        node.next = this;
        prev.next = node;
        prev = node;
    }

    final ListNode first() {
        return next(this);
    }

    /**
     * The node after node, or null at the end of its list.
     */
    static ListNode next(ListNode node) {
        return node.next instanceof ParticleList ? null : node.next;
    }

    final boolean isEmpty() {
        return next == this;
    }
}
