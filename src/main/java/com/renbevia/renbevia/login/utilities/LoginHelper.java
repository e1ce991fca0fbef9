package com.renbevia.renbevia.login.utilities;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginHelper { // holds the stored username and password pairs

    @SerializedName("loginPairs")
    public ArrayList<Pair<String, String>> loginPairs;

    public LoginHelper() {
        loginPairs = new ArrayList<>();
    }

    // copies the login pairs into a new list
    public LoginHelper(LoginHelper other) {
        this.loginPairs = new ArrayList<>(other.loginPairs);
    }
}
