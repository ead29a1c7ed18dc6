/*
 * Keeps registered passengers in memory, keyed by email, with separate email and phone sets used
 * to reject duplicates. Every field is static, so all DBMock instances share one store, and data
 * survives the fresh instance TestInterceptor creates for each request until reset replaces the
 * collections. A passenger must be added before a login lookup for that email can succeed.
 */
package com.garvovik.letsgo.car.passenger.commons;

import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DBMock {

    private static HashMap<String, PassengerData> passengerDataHashMap = new HashMap<>();

    private static Set<String> emails = new HashSet<>();
    private static Set<String> phones = new HashSet<>();

    /**
     * Email is checked before phone, so data clashing on both raises EmailExistsException. When
     * either exception is thrown, nothing is stored.
     */
    public void addPassenger(PassengerData passengerData)
            throws EmailExistsException, PhoneExistsException {
        if (emails.contains(passengerData.email))
            throw new EmailExistsException();

        if (phones.contains(passengerData.phone))
            throw new PhoneExistsException();

        emails.add(passengerData.email);
        phones.add(passengerData.phone);

        passengerDataHashMap.put(passengerData.email, passengerData);
    }

    public ReceivedPassengerData getRegisteredPassengerData(String email, String password)
            throws InvalidLoginException {
        // An unknown email and a wrong password both fall through to the same
        // InvalidLoginException.
        if (emails.contains(email)) {
            if (password.equals(passengerDataHashMap.get(email).password)) {
                final PassengerData passengerData = passengerDataHashMap.get(email);

                return new ReceivedPassengerData(passengerData.name,
                        passengerData.email,
                        passengerData.optionalEmail,
                        passengerData.phone,
                        passengerData.isMale,true);
            }
        }

        throw new InvalidLoginException();
    }

    public void reset() {
        emails = new HashSet<>();
        phones = new HashSet<>();
        passengerDataHashMap = new HashMap<>();
    }

    class InvalidLoginException extends Throwable {
    }

    class PhoneExistsException extends Throwable {
    }

    class EmailExistsException extends Throwable {
    }

}
