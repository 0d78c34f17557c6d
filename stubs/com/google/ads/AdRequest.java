// Stand-in for the ad service's request: carries nothing, no ad is ever fetched.
package com.google.ads;

public class AdRequest {
}
