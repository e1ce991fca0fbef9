package com.renbevia.renbevia.login.utilities;

import android.util.Pair;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.utilities.SerializationUtility;

import java.io.File;
import java.util.ArrayList;

public class InternalLoginHelper {
    // In the app's private files, which other apps cannot read.
    private static final String loginsPath = TraveCation.getApplication().getFilesDir().getPath() + File.separator + "logins.json";

    /** Returns the logins stored in the local logins file */
    public static LoginHelper getStoredLogins() {
        LoginHelper loginHelper;

        // attempt to open file and deserialize logins, if anything goes wrong an empty LoginHelper is used
        try {
            String logins = Files.toString(new File(loginsPath), Charsets.UTF_8);
            loginHelper = SerializationUtility.fromJson(logins, LoginHelper.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            loginHelper = new LoginHelper();
        }

        return loginHelper;
    }

    public static boolean saveNewLogin(String username, String password) {
        if(username == null || password == null)
            return false;

        LoginHelper loginHelper = getStoredLogins();
        ArrayList<Pair<String, String>> loginPairsCopy = new ArrayList<>(loginHelper.loginPairs);

        for(Pair<String, String> loginPair : loginPairsCopy) // loop through and find if login exists
            if(loginPair.first.equals(username) && loginPair.second.equals(password))
                loginHelper.loginPairs.remove(loginPair); // delete it

        loginHelper.loginPairs.add(new Pair<>(username, password));

        return writeFile(loginHelper);
    }

    public static boolean deleteLogin(Pair<String, String> loginPair) {
        LoginHelper storedLogins = getStoredLogins();
        LoginHelper saveLogins = new LoginHelper(storedLogins); // make a copy so entries can be removed while iterating the original
        for(Pair<String, String> login : storedLogins.loginPairs)
            if(login.first.equals(loginPair.first) && login.second.equals(loginPair.second))
                saveLogins.loginPairs.remove(login);
        return writeFile(saveLogins);
    }
    private static boolean writeFile(LoginHelper loginHelper) {
        try {
            String json = SerializationUtility.toJson(loginHelper); // chunk up the data to JSON

            Files.write(json, new File(loginsPath), Charsets.UTF_8); // write to file
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
