/* Stand-in for the UC game SDK (sign-in and billing service; not rebuilt): the members this game calls. */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
    public FeatureSwitch(boolean first, boolean second) {
    }
}
