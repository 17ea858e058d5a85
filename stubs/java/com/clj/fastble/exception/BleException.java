// Stand-in for FastBle (com.clj.fastble): a failed connection or GATT operation.
package com.clj.fastble.exception;

/**
 * This one is concrete and holds only a description. FastBle's is abstract, with a code and
 * subclasses.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" + description + '}';
    }
}
