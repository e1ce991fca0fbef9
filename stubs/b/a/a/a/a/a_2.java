// Stand-in for android-linq's Selector (collection query library, not served here): picks a value
// out of an element.
package b.a.a.a.a;

public interface a_2<T, R> {

    R select(T item);
}
