/*
 * Pairs a print job's bytes with the Bluetooth address of its target printer.
 */
package com.talsara.mitopubdemo;

public class PosData {
    public String address;
    public byte[] bytes;

    public PosData(String address, byte[] bytes){
        this.address = address;
        this.bytes = bytes;
    }
}
