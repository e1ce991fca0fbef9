/*
 * Groups a generic one-method cacher interface with an enum that names when, and on which thread,
 * caching runs.
 */
package com.renbevia.renbevia.core.web;

public class Cacheable
{
    public interface Cacher<T>
    {
        void cache(T objectToCache);
    }

    public enum CachingThreadPolicy
    {
        CURRENT_THREAD_BEFORE_RETURN,
        CURRENT_THREAD_AFTER_RETURN,
        BACKGROUND_THREAD_AFTER_RETURN,
        BACKGROUND_THREAD_BEFORE_RETURN;
    }
}
