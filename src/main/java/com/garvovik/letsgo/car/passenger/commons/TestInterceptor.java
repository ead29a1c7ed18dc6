/*
 * Fakes server replies while GlobalConfig.appIsTest is set. intercept matches the request's
 * encoded path, builds a JSON string with help from a fresh DBMock whose static store persists
 * between requests, and wraps it in a 200 response without touching the network. Registration
 * stores form values, login decodes Basic credentials and looks them up, and price returns fixed
 * figures. Outside test mode the request simply proceeds down the chain.
 */
package com.garvovik.letsgo.car.passenger.commons;

import android.util.Base64;

import com.google.gson.Gson;
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;
import com.garvovik.letsgo.car.passenger.riderequesting.ReceivedPrices;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        String responseString;
        if (GlobalConfig.appIsTest) {
            responseString = "";
            RequestBody body = chain.request().body();
            DBMock dbMock = new DBMock();

            String url = chain.request().url().encodedPath();

            // Only exact encoded paths match, without any query string. Any other path leaves
            // responseString empty, so the caller gets a 200 with an empty body.
            switch (url) {
                case "/passenger/login":
                    responseString = getLoginResponseString(chain, responseString, dbMock);
                    break;
                case "/v1/passenger/register":
                    // The cast requires the register request to carry a FormBody; any other body
                    // type throws ClassCastException.
                    responseString = getRegisterResponseString((FormBody) body, dbMock);
                    break;
                case "/passenger/price":
                    responseString = getPricesResponseString(responseString);
                    break;
            }


            // Answer locally with a fake JSON response instead of calling the server.
            response = new Response.Builder()
                    .code(200)
                    .message(responseString)
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_0)
                    .body(ResponseBody.create(MediaType.parse("application/json"),
                            responseString.getBytes()))
                    .addHeader("content-type", "application/json")
                    .build();


        } else {
            // Passing the untouched request on lets the remaining interceptors and the network
            // handle it.
            response = chain.proceed(chain.request());
        }
        return response;
    }

    /**
     * On a JSONException the incoming string is returned unchanged; it is empty when called from
     * intercept.
     */
    private String getPricesResponseString(String responseString) {
        final ReceivedPrices normalPrices = new ReceivedPrices(10, 3, 40);

        final JSONObject json = new JSONObject();
        final Gson gson = new Gson();

        // Converting with Gson and then reparsing into a JSONObject nests the prices as an object
        // under prices rather than as a quoted string.
        String normalPricesJson = gson.toJson(normalPrices);

        try {
            json.put("status", 0);

            json.put("prices", new JSONObject(normalPricesJson));

            responseString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseString;
    }


    /**
     * Status 0 means stored, 1 a known email and 2 a known phone. Because DBMock checks email
     * first, a request repeating both gets 1.
     */
    private String getRegisterResponseString(FormBody body, DBMock dbMock) {
        String responseString;
        PassengerData passengerData = getPassengerData(body);

        try {
            dbMock.addPassenger(passengerData);
            responseString = "{\"status\":0}";
        } catch (DBMock.EmailExistsException e) {
            responseString = "{\"status\":1}";
        } catch (DBMock.PhoneExistsException e) {
            responseString = "{\"status\":2}";
        }
        return responseString;
    }

    /**
     * Without an Authorization header starting with Basic, the passed-in string, which is empty
     * from intercept, comes back as is.
     */
    private String getLoginResponseString(Chain chain, String responseString, DBMock dbMock) {
        String authToken = chain.request().header("Authorization");
        if (authToken != null && authToken.startsWith("Basic")) {
            String base64 = authToken.substring("Basic".length()).trim();
            String info = new String(Base64.decode(base64, Base64.DEFAULT));
            // The limit of 2 splits only at the first colon, so a password may itself contain
            // colons. A decoded value with no colon yields one element, and reading split[1] then
            // throws.
            String[] split = info.split(":", 2);
            String email = URLEncoder.encode(split[0]);
            String password = URLEncoder.encode(split[1]);

            try {
                ReceivedPassengerData loggedInPassengerData = dbMock.getRegisteredPassengerData(email, password);
                final JSONObject json = new JSONObject();
                final Gson gson = new Gson();

                String personJson = gson.toJson(loggedInPassengerData);
                try {
                    json.put("status", 0);

                    json.put("stored_passenger_data", new JSONObject(personJson));

                    responseString = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (DBMock.InvalidLoginException e) {
                responseString = "{\"status\":1}";
            }
        }
        return responseString;
    }

/**
 * Copies the form fields named name, email, password, phone and isMale in their encoded form;
 * absent fields stay empty, and isMale stays true. isMale becomes true only for the exact text
 * true or True, so TRUE or 1 gives false, and a repeated field keeps its last value.
 */
private PassengerData getPassengerData(FormBody body) {
    String name = "";
    String email = "";
    String password = "";
    String phone = "";
    Boolean isMale = true;

    for (int i = 0; i < body.size(); i++) {
        if (body.encodedName(i).equals("name")) {
            name = body.encodedValue(i);
        }

        if (body.encodedName(i).equals("email")) {
            email = body.encodedValue(i);
        }

        if (body.encodedName(i).equals("password")) {
            password = body.encodedValue(i);
        }

        if (body.encodedName(i).equals("phone")) {
            phone = body.encodedValue(i);
        }

        if (body.encodedName(i).equals("isMale")) {
            isMale = body.encodedValue(i).equals("true")
                    || body.encodedValue(i).equals("True");
        }
    }
    final PassengerData passengerData = new PassengerData(email, password, name, phone, isMale,"");
    return passengerData;
}
}
