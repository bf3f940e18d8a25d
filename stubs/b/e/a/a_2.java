// Stand-in for the Crashlytics kit of Fabric.
package b.e.a;

public class a_2 {
}
