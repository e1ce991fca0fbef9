// Stand-in for android-linq's query over a collection (collection query library, not served
// here): a(items).a(keySelector, valueSelector) builds a map of the items in their order.
package b.a.a.a;

import b.a.a.a.a.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2<T> {

    private final Iterable<T> mItems;

    private c_2(Iterable<T> items) {
        mItems = items;
    }

    public static <T> c_2<T> a(Iterable<T> items) {
        return new c_2<>(items);
    }

    // A later item with the same key replaces the earlier one's value.
    public <K, V> Map<K, V> a(a_2<? super T, K> keySelector, a_2<? super T, V> valueSelector) {
        Map<K, V> map = new LinkedHashMap<>();
        for (T item : mItems) {
            map.put(keySelector.select(item), valueSelector.select(item));
        }
        return map;
    }
}
