/*
 * Stand-in for the ksoap2 client's SoapPrimitive (ksoap2 can't be had here): an element of a
 * SOAP reply that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
