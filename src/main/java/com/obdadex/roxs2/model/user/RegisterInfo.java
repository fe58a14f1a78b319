package com.obdadex.roxs2.model.user;

import java.io.Serializable;

/**
 * What the sign-up screens collect before the register request is sent.
 */
public class RegisterInfo implements Serializable {
    public String email;
    public String name;
    public String pwd;
    public String country;
    public String birth;

    public void setNameBirthCountry(String name, String birth, String country) {
        this.name = name;
        this.birth = birth;
        this.country = country;
    }
}
