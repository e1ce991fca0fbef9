// Stand-in for android-linq's Selector (collection query library, not served here): picks a value
// out of an element.
package br.com.zbra.androidlinq.delegate;

public interface Selector<T, R> {

    R select(T item);
}
