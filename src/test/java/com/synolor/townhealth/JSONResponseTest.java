package com.synolor.townhealth;

import com.synolor.townhealth.Network.JSONResponse;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** What a screen is handed when the reply is not what it asked for. */
public class JSONResponseTest extends AppTest {

    @Test
    public void aReplyThatIsNotAJsonObjectGivesAnEmptyOne() {
        final JSONObject[] reply = new JSONObject[1];
        new JSONResponse(context(), "https://clinic.example/img/banner.png", json -> reply[0] = json);
        waitFor(() -> reply[0] != null);
        assertEquals(0, reply[0].length());
    }
}
