/*
 * Checks the two ways server data is read. EncryptTranslater.getData must give the same retCode,
 * sign and data for a MagicCrypt-encrypted reply and a plain one, and convert the text under a
 * Taiwan locale; CommonBean.getPlayUrl must accept both encrypted and plain stored URLs. The
 * second test feeds sparse JSON to CommonBeanListParser and DuoUser.parseFmJson and pins the
 * defaults they fill in.
 */
package com.melnodex.child.story4tv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story4tv.base.utils.MagicCrypt;
import com.melnodex.child.story4tv.data.parser.CommonBeanListParser;
import com.melnodex.child.story4tv.data.trans.EncryptTranslater;
import com.melnodex.child.story4tv.data.trans.TransResult;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules the server replies rest on: MagicCrypt text and plain text read alike (converted on a Traditional Chinese system); missing keys and JSON nulls give defaults. */
@RunWith(AppRobolectricRunner.class)
public class ServerDataTest {
    @Test
    public void encryptedAndPlainTextReadAlike() throws Exception {
        String reply = "{\"retCode\":201,\"sign\":\"s1\",\"name\":\"儿歌\"}";
        // The same reply goes in once encrypted and once plain, and the same fields are asserted
        // for both, so getData has to tell the two forms apart itself.
        for (String text : new String[]{MagicCrypt.encryptString(reply), reply}) {
            TransResult<JSONObject> r = EncryptTranslater.getIns().getData(text.getBytes("UTF-8"));
            assertEquals(201, r.RetCode);
            assertEquals("s1", r.Sig);
            assertEquals("儿歌", r.Data.getString("name"));
        }
        // on a Traditional Chinese system the text is converted once decrypted
        Locale system = Locale.getDefault();
        // The default locale is shared by the whole JVM; the finally block puts the system one
        // back even when an assertion fails.
        Locale.setDefault(Locale.TAIWAN);
        try {
            for (String text : new String[]{MagicCrypt.encryptString(reply), reply}) {
                assertEquals("兒歌", EncryptTranslater.getIns().getData(text.getBytes("UTF-8")).Data.getString("name"));
            }
        } finally {
            Locale.setDefault(system);
        }
        // VIP items carry an encrypted play URL; older items a plain one
        String url = "http://cdn.example/v/1001.mp4";
        for (String stored : new String[]{MagicCrypt.encryptString(url), url}) {
            CommonBean bean = new CommonBean();
            // vip = 1 takes the VIP path of getPlayUrl; a plain URL must also come back unchanged
            // through that path.
            bean.vip = 1;
            bean.mUrl = stored;
            assertEquals(url, bean.getPlayUrl());
        }
    }

    @Test
    public void missingKeysAndJsonNullsGiveTheParsersDefaults() throws Exception {
        // The only item carries an id and a JSON null name, and the reply has no paging keys.
        DuoList<CommonBean> list = CommonBeanListParser.Ins.parse(new JSONObject("{\"list\":[{\"id\":7,\"name\":null}]}"));
        CommonBean bean = list.get(0);
        assertEquals(7, bean.mRid);
        // A JSON null name reads as an empty string.
        assertEquals("", bean.mName);
        // With no play count in the item, the parser fills in 10.
        assertEquals(10, bean.mPlayCount);
        assertTrue(bean.isEnd);
        // With no paging data, the list reports no further pages.
        assertFalse(list.HasMore());
        // A reply without a list key gives an empty list rather than an error.
        assertTrue(CommonBeanListParser.Ins.parse(new JSONObject("{}")).isEmpty());

        DuoUser user = DuoUser.parseFmJson(new JSONObject("{\"uid\":5,\"phone\":null}"));
        assertEquals(5, user.getUid());
        assertEquals("", user.getPhone());
        // A missing VIP time reads as an empty string, and isVip is false.
        assertEquals("", user.getVipTime());
        assertFalse(user.isVip());
    }
}
