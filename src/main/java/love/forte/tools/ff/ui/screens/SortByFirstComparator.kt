/*
 * Orders pairs by their String first element only; second values never affect order.
 */
package love.forte.tools.ff.ui.screens

import kotlin.comparisons.compareValues

class SortByFirstComparator<T> : Comparator<Pair<String, T>> {
    /**
     * Case-sensitive, char-code order: "B" sorts before "a".
     */
    override fun compare(a: Pair<String, T>, b: Pair<String, T>): Int =
        compareValues(a.first, b.first)
}
