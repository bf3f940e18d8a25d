// Stand-in for AdColony's measurement SDK: the volume settings its volume observer reads.
package b.g.a.a.a.b;

public class a_2 {
}
