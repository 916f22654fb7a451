// Stand-in for the casting SDK's device model: a receiver reached at host:port.
package com.calvavik.lib.screening.model;

public class ScreeningDevice {
    private final String name;
    private final String host;
    private final int port;

    public ScreeningDevice(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return name + "@" + host + ":" + port;
    }
}
