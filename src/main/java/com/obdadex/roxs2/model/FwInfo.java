/*
 * Three-level model: an int ver and prod and dev Env objects. Each Env holds one Product per named
 * field, and each Product has latest, bl and lidar Version entries with a version string and an
 * md5.
 */
package com.obdadex.roxs2.model;

public class FwInfo {

    public int ver;
    public Env prod;
    public Env dev;

    public static class Env {
        public Product rox11_13;
        public Product rox15;
        public Product rox16_17;
        public Product rox18;
        public Product rox19;
        public Product rox20_21;
        public Product rox23;
        public Product gsd;
    }

    public static class Product {
        public Version latest;
        public Version bl;
        public Version lidar;
    }

    public static class Version {
        public String ver;
        public String md5;
    }
}
