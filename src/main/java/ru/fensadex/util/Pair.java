package ru.fensadex.util;

/** Container to ease passing around a tuple of two objects. This object provides a sensible
 * implementation of equals(), returning true if equals() is true on each of the contained
 * objects.
 */
public final class Pair<A, B> {
    public A first;
    public B second;

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    /** Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     * @param o the {@link ru.fensadex.util.Pair} to which this one is to be checked for equality
     * @return true if the underlying objects of the {@link ru.fensadex.util.Pair} are both considered
     *         equal
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        // Null-safe per component: two nulls match, and a null never matches a non-null value.
        return (first == p.first || first != null && p.first != null && first.equals(p.first))
            && (second == p.second || second != null && p.second != null && second.equals(p.second));
    }

    /** Compute a hash code using the hash codes of the underlying objects
     * @return a hashcode of the Pair
     */
    @Override
    public int hashCode() {
        // Null components count as hash 0, matching equals treating two nulls as equal.
        int hashCode = 0;
        int secondHash = 0;
        if (first != null) {
            hashCode = first.hashCode();
        }
        if (second != null) {
            secondHash = second.hashCode();
        }
        // For example, hashes 3 and 5 give 3 + 5 * (3 + 5) = 43; int overflow simply wraps.
        return hashCode + secondHash * (hashCode + secondHash);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
