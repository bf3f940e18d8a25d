/*
 * Creates one shared AdColonyManager when the class loads and exposes it statically.
 */
package app.adsdk;

public final class SdkHolder {

    public static AdColonyManager instance;

    static  {
        instance = new AdColonyManager();
    }

}
