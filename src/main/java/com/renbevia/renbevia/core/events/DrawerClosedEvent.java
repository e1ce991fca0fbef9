package com.renbevia.renbevia.core.events;

/**
 * Event message for when the drawer is closed
 */
public class DrawerClosedEvent {}
