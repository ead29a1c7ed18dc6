/*
 * Passenger profile parsed from JSON, with each field bound to its serialized key and exposed
 * through read-only getters; there are no setters, so values come only from the constructors or
 * from parsing.
 */
package com.garvovik.letsgo.car.passenger.login;

import com.google.gson.annotations.SerializedName;

public class ReceivedPassengerData {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("optionalEmail")
    private String optionalEmail;

    @SerializedName("phone")
    private String phone;

    /**
     * Boxed Booleans, so a key absent from the JSON leaves null rather than false.
     */
    @SerializedName("is_male")
    private Boolean is_male;

    @SerializedName("is_verified")
    private Boolean isVerified;


    public ReceivedPassengerData(String name, String email, String optionalEmail, String phone, Boolean is_male, Boolean isVerified) {
        this.name = name;
        this.email = email;
        this.optionalEmail = optionalEmail;
        this.phone = phone;
        this.is_male = is_male;
        this.isVerified = isVerified;
    }

    /**
     * Fills only name and email; optionalEmail, phone and both flags stay null.
     */
    public ReceivedPassengerData(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getOptionalEmail() {
        return optionalEmail;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getIs_male() {
        return is_male;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }
}
