/*
 * Gives a model class instance methods that forward to its DAO, looked up from DatabaseManager by
 * the object's runtime class, plus a static batch write over a list.
 */
package com.renbevia.renbevia.core.database;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A model stored through its DAO. T is the model class itself.
 */
public abstract class DatabaseResource<T, ID> {

    @SuppressWarnings("unchecked")
    private AsyncRuntimeExceptionDao<T, ID> getResourceDao() {
        // Uses the runtime class, so an instance of a subclass of the model would look up the
        // subclass's DAO instead.
        return DatabaseManager.getBaseDao((Class<T>) getClass());
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public int create() {
        return getResourceDao().create(self());
    }

    public void createOrUpdate() {
        getResourceDao().createOrUpdate(self());
    }

    public int update() {
        return getResourceDao().update(self());
    }

    public void updateAsync() {
        getResourceDao().updateAsync(self());
    }

    public int refresh() {
        return getResourceDao().refresh(self());
    }

    /**
     * Creates or updates every resource in one transaction.
     */
    public static <R> void batchCreateOrUpdate(Class<R> resourceClass, final List<R> resources) {
        final AsyncRuntimeExceptionDao<R, ?> dao = DatabaseManager.getBaseDao(resourceClass);
        // callBatchTasks runs the whole loop as one batch; an empty list makes no writes.
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (R resource : resources) {
                    // Each element is created when new and updated when its id already exists.
                    dao.createOrUpdate(resource);
                }
                return null;
            }
        });
    }
}
