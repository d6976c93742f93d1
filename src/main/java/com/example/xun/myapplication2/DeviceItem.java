/*
 * Plain holder for one device: id, name, address, port and gate, each read and written through its
 * own getter and setter. A new item starts with id, port and gate at 0 and with empty strings.
 */
package com.example.xun.myapplication2;

public class DeviceItem {
    private int Id=0;
    private String Name="";
    private String Address="";
    private int Port=0;
    private int Gate=0;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        Port = port;
    }

    public int getGate() {
        return Gate;
    }

    public void setGate(int gate) {
        Gate = gate;
    }
}
