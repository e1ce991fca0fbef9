package com.renbevia.renbevia.login.utilities;

import android.util.Pair;

import com.google.a.a.c_2;

import java.util.ArrayList;

public class LoginHelper { // holds the stored username and password pairs

    @c_2(a = "loginPairs")
    public ArrayList<Pair<String, String>> loginPairs;

    public LoginHelper() {
        loginPairs = new ArrayList<>();
    }

    // copies the login pairs into a new list
    public LoginHelper(LoginHelper copyConstructor) {
        this.loginPairs = new ArrayList<>(copyConstructor.loginPairs);
    }
}
