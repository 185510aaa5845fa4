/*
 * Stand-in for Facebook Audience Network's Ad, the type every ad object has.
 */
package com.facebook.ads;

/**
 * Any ad object handed to the listeners.
 */
public interface Ad {
}
