package com.renbevia.renbevia.core.models.ApiResponses;

/**
 * Response from successfully creating a trip
 */
public class CreateTripResponse {
    /**
     * Id of the trip the server just created.
     */
    public long tripId;
}
