// Stand-in for the ad SDK's Ad: no ad network is reachable here, so no ad is ever served.
package com.google.ads;

public interface Ad {
}
