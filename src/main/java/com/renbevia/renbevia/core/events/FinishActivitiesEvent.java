package com.renbevia.renbevia.core.events;

/**
 * Event message for when all activities should finish().
 */
public class FinishActivitiesEvent {}
