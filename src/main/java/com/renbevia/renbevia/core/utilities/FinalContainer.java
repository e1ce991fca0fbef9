/*
 * Mutable holder, letting an anonymous callback hand a value back through a final reference.
 */
package com.renbevia.renbevia.core.utilities;

public class FinalContainer<T>
{
    public T object;
}
