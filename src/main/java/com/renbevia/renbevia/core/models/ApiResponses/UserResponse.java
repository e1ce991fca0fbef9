package com.renbevia.renbevia.core.models.ApiResponses;

import com.renbevia.renbevia.core.models.User;

/**
 * Response containing user information
 */
public class UserResponse {
    /**
     * The user whose details the server returned.
     */
    public User user;
}
