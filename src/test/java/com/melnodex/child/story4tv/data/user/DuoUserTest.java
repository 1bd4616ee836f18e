package com.melnodex.child.story4tv.data.user;

import static org.junit.Assert.assertEquals;

import com.melnodex.child.story4tv.testing.AppRobolectricRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The user's uid is a long: a server uid past the int range survives parsing, updating and the saved copy. */
@RunWith(AppRobolectricRunner.class)
public class DuoUserTest {
    @Test
    public void uidBeyondIntRangeIsKept() throws Exception {
        DuoUser user = DuoUser.parseFmJson(new JSONObject("{\"uid\":5000000001,\"name\":\"a\",\"platform\":5}"));
        assertEquals(5000000001L, user.getUid());
        user.updateInfo(new JSONObject("{\"uid\":5000000002}"));
        assertEquals(5000000002L, DuoUser.parse(user.toString()).getUid());
    }
}
