/*
 * Stand-in for the ad service's request. The ad service is not rebuilt: this carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
