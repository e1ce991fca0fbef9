package app.kit.core;

import java.util.Collection;

/**
 * Provides a collection of kits.
 */
public interface KitsProvider {
    public Collection<? extends Kit> getKits();
}
