// Stand-in for AndroidAutoSize's AutoSizeConfig: the chained setters BaseApplication calls; adapts no screen density.
package me.jessyan.autosize;

/**
 * The setters ignore their arguments, unlike AutoSizeConfig, which stores them.
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        return this;
    }
}
