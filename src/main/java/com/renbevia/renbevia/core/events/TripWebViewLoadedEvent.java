package com.renbevia.renbevia.core.events;

/**
 * Event message for when the trip web view has finished loading new page
 */
public class TripWebViewLoadedEvent {}
