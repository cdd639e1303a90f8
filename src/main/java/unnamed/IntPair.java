/*
 * Mutable holder for two int values, read and written directly.
 */
package unnamed;

final class IntPair {
	int first;
	int second;
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
