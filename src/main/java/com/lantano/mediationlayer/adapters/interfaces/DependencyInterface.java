/*
 * Reports whether what a network needs is present at run time.
 */
package com.lantano.mediationlayer.adapters.interfaces;

public interface DependencyInterface {
    boolean hasDependencies();
}
