package com.renbevia.renbevia.core.models.ApiResponses;

/**
 * Response for when a device has been registered for push notifications
 */
public class DeviceRegistrationResponse {
    /**
     * Endpoint identifier returned once the device is registered for push notifications.
     */
    public String endpointArn;
}
