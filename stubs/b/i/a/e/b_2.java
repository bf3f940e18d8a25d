// Stand-in for Sneaker's dismiss listener.
package b.i.a.e;

public interface b_2 {

    void onDismiss();
}
