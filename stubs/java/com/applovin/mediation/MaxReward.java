// Stand-in for AppLovin MAX's com.applovin.mediation.MaxReward (not served here).
package com.applovin.mediation;

/** The reward a user earned; the project reads nothing of it. */
public interface MaxReward {
}
