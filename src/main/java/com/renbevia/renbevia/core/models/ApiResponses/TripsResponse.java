package com.renbevia.renbevia.core.models.ApiResponses;

import com.renbevia.renbevia.core.models.Trip;

import java.util.List;

/**
 * Response containing a list of trips
 */
public class TripsResponse {
    /**
     * Trips listed in the server reply.
     */
    public List<Trip> trips;
}
