// Stand-in for android-linq's query over a collection (collection query library, not served
// here): stream(items).toMap(keySelector, valueSelector) builds a map of the items in their order.
package br.com.zbra.androidlinq;

import br.com.zbra.androidlinq.delegate.Selector;

import java.util.LinkedHashMap;
import java.util.Map;

public class Linq<T> {

    private final Iterable<T> mItems;

    private Linq(Iterable<T> items) {
        mItems = items;
    }

    public static <T> Linq<T> stream(Iterable<T> items) {
        return new Linq<>(items);
    }

    // A later item with the same key replaces the earlier one's value.
    public <K, V> Map<K, V> toMap(Selector<? super T, K> keySelector, Selector<? super T, V> valueSelector) {
        Map<K, V> map = new LinkedHashMap<>();
        for (T item : mItems) {
            map.put(keySelector.select(item), valueSelector.select(item));
        }
        return map;
    }
}
