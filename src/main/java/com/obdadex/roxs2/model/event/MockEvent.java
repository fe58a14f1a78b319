/*
 * Classifies the CommandPacket written to a MAC by its packet class and its first payload byte.
 * The three checks are independent, so one packet can match more than one kind.
 */
package com.obdadex.roxs2.model.event;

import app.ble.CommandPacket;

import app.mivoro.SignedAuthPacket;
import app.mivoro.LedFullPacket;
import app.mivoro.ScenePacket;

public class MockEvent
{
    private final String mac;
    private final CommandPacket write;

    public MockEvent(String mac, CommandPacket write)
    {
        this.mac = mac;
        this.write = write;
    }

    public String getMac()
    {
        return this.mac;
    }

    public boolean isBalance()
    {
        if (!(this.write instanceof LedFullPacket)) {
            return false;
        }
        // Index 0 is read without a length check, so an empty payload throws
        // ArrayIndexOutOfBoundsException.
        return (this.write.getPayload()[0] == 7);
    }

    public boolean isLaser()
    {
        // The & 0xFF mask turns the signed byte into 0 to 255, so it can equal 0xC3 (195);
        // unmasked, the byte would be -61 and never match.
        if ((this.write instanceof SignedAuthPacket) && ((this.write.getPayload()[0] & 0xFF) == 0xC3)) {
            return true;
        }
        return (this.write instanceof ScenePacket);
    }

    public boolean isTap()
    {
        if ((!(this.write instanceof LedFullPacket)) ||
                (this.write.getPayload()[0] != 1))
        {
            // Any ScenePacket is accepted here as well, which means a ScenePacket reports true for
            // both isTap and isLaser.
            return (this.write instanceof ScenePacket);
        }
        return true;
    }
}
