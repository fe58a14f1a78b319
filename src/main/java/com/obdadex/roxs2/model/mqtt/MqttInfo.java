/*
 * Plain connection data for MQTT: host, port, credentials and topic.
 */
package com.obdadex.roxs2.model.mqtt;

/**
 * MQTT需要的基本数据参数
 */
public class MqttInfo {
    public String host;
    public int port;
    public String username;
    public String password;
    public String topic;
}
