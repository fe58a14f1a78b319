package com.obdadex.roxs2.model.diagnosis;

import java.util.List;

/**
 * The diagnosis report sent to the backend: the hubs with their pods, and the network check.
 */
public class Diagnosis {
    public List<Master> masters;
    public Device device = new Device();

    public Diagnosis(List<Master> masters) {
        this.masters = masters;
    }

    public static class Device {
        public Network network = new Network();
    }

    public static class Network {
        public long response_time;
        public boolean server_available;
    }
}
