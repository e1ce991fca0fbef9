// Stand-in for Aftermath's entry point (activity result library, not served here): hands an
// activity result to the <Class>$$Aftermath of the target's class or its nearest superclass that
// has one.
package com.michaelevans.aftermath;

import android.content.Intent;

public final class Aftermath {

    private static final String SUFFIX = "$$Aftermath";

    private Aftermath() {
    }

    @SuppressWarnings("unchecked")
    public static void onActivityResult(Object target, int requestCode, int resultCode, Intent data) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            Class<?> aftermath;
            try {
                aftermath = Class.forName(cls.getName() + SUFFIX, true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                IAftermathDelegate<Object> dispatcher = (IAftermathDelegate<Object>) aftermath.getDeclaredConstructor().newInstance();
                dispatcher.onActivityResult(target, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + aftermath.getName(), e);
            }
            return;
        }
    }
}
