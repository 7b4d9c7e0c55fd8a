// Stand-in for the printer SDK's constants class com.jolimark.printerlib.VAR, holding only the
// transport type the sources use (Bluetooth).
package com.jolimark.printerlib;

public class VAR {

    public enum TransType {
        TRANS_BT
    }
}
