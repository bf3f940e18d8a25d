// Stand-in for Fabric's settings data, which SdkPair holds as its config.
package e.a.a.a.p.f;

public class c_2 {
}
