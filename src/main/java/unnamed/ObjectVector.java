/*
 * Keeps a growable array of object references with a live element count, adding only at the end.
 * Old references are nulled on clear, and get checks the index against the count rather than the
 * array length.
 */
package unnamed;

public final class ObjectVector {

    public Object[] elements;
    public int count;
    public int growth;

    public ObjectVector(TabType t, int initCapacity, int growth) {
        this.elements = new Object[initCapacity];
        this.growth = 10;
    }

    public ObjectVector(TabType t) {
        this(t, 25, 10);
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > elements.length) {
            Object[] copyArray = elements;
            int capacity = elements.length;
            // With growth 10, a full 25-slot array grows to 35. A growth of zero or less doubles
            // the capacity instead, and the result is raised to minCapacity if still short.
            int newLength = growth > 0 ? capacity + growth : capacity * 2;
            if (newLength < minCapacity) {
                newLength = minCapacity;
            }
            elements = new Object[newLength];
            System.arraycopy(copyArray, 0, elements, 0, count);
        }
    }

    public final void add(Object o) {
        ensureCapacity(count + 1);
        elements[count++] = o;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public final Object get(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access itself
        // with the same exception type.
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        return elements[index];
    }
}
