// Stand-in for AdColony's measurement SDK: the volume settings its volume observer reads.
package com.iab.omid.library.adcolony.b;

public class a {
}
