// Stand-in for PiracyChecker, the licence check: it grants nothing; a() releases it.
package com.github.javiersantos.piracychecker;

public class PiracyChecker {

    /**
     * destroy: this stand-in holds nothing to release.
     */
    public void a() {
    }
}
