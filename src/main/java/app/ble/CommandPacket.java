package app.ble;

import java.util.UUID;

/**
 * Implementations supply both the destination and the body. sendPacket and PacketQueue write
 * exactly these values.
 */
public interface CommandPacket {
    /** 获取目标 GATT 服务 UUID */
    UUID getServiceUuid();

    /** 获取目标特征值 UUID */
    UUID getCharacteristicUuid();

    /** 获取写入数据体 */
    byte[] getPayload();
}
