package com.renbevia.renbevia.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.renbevia.renbevia.core.utilities.ThreadManager;

/**
 * ORMLite's RuntimeExceptionDao plus calls that run on a background thread.
 */
public class AsyncRuntimeExceptionDao<T, ID> extends RuntimeExceptionDao<T, ID> {

    public AsyncRuntimeExceptionDao(Dao<T, ID> dao) {
        super(dao);
    }

    /**
     * Updates the row in the background; the caller does not wait for it.
     */
    public void updateAsync(final T data) {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                update(data);
            }
        });
    }
}
