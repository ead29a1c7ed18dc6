package com.garvovik.letsgo.car.passenger.registration;

import com.google.gson.annotations.SerializedName;

/**
 * The passenger's own details as the forms edit them; sent whole as the update_profile body.
 * isMale is boxed so that an unchosen gender reads as null.
 */
public class PassengerData {
    public String email;
    public String password;
    public String name;
    public String phone;
    @SerializedName("is_male")
    public Boolean isMale;
    public String optionalEmail;

    public PassengerData() {
    }

    public PassengerData(String email, String password, String name, String phone, Boolean isMale, String optionalEmail) {
        this.email = email;
        this.password = password;
        this.name = name;
        this.phone = phone;
        this.isMale = isMale;
        this.optionalEmail = optionalEmail;
    }
}
