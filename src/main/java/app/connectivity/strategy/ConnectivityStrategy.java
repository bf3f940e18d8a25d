/*
 * Marker interface with no methods, implemented by WalledGardenStrategy.
 */
package app.connectivity.strategy;

public interface ConnectivityStrategy {

}
