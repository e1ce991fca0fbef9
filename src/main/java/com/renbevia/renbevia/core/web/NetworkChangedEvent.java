/*
 * Event object carrying the NetworkType that a network change reported.
 */
package com.renbevia.renbevia.core.web;

public class NetworkChangedEvent
{
    public NetworkListenerUtility.NetworkType networkType;

    public NetworkChangedEvent(NetworkListenerUtility.NetworkType networkType)
    {
        this.networkType = networkType;
    }
}
