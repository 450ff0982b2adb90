/*
 * Exercises Utils' static helpers: building a request URL from a play URL plus session fields held
 * in GlobalSetting and reading parameters back out of it, checking phone, password and email
 * input, building a booking URL that Reserve turns into a database row, and time arithmetic on
 * schedule strings. Each test writes the GlobalSetting fields it relies on first, because the
 * formatted request carries their values.
 */
package com.cmcc.mvpad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.model.Reserve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formattedRequestUrlCarriesSessionAndComesBack() {
        GlobalSetting.encryptKey = "k1";
        GlobalSetting.playSpeed = "2";
        String url = "http://127.0.0.1/play.msp?contentId=c1&nodeId=n1";

        String request = Utils.fomartRequestUrl(url);

        // Formatting the same URL twice must give the same string, so nothing in the result may
        // vary from call to call.
        assertEquals(request, Utils.fomartRequestUrl(url));
        assertEquals("k1", Utils.getValue(request, "encryptKey"));
        assertEquals("login_uuid", Utils.getValue(request, "uuid"));
        assertEquals("2", Utils.getValue(request, "playSpeed"));
        assertEquals(GlobalSetting.USERAGENT, Utils.getValue(request, "ua"));
        // getRequestUrl must recover the original play URL, query included, unchanged from inside
        // the formatted request.
        assertEquals(url, Utils.getRequestUrl(request));
        // An absent parameter, and a null request, must both give an empty string rather than null
        // or an exception.
        assertEquals("", Utils.getValue(request, "isLive"));
        assertEquals("", Utils.getValue(null, "isLive"));
    }

    @Test
    public void inputChecks() {
        assertTrue(Utils.checkMobilePhone("13812345678"));
        // Ten digits fail, and eleven digits starting with 2 fail, so a valid number here has
        // eleven digits and a leading 1; null is rejected rather than thrown on.
        assertFalse(Utils.checkMobilePhone("1381234567"));
        assertFalse(Utils.checkMobilePhone("23812345678"));
        assertFalse(Utils.checkMobilePhone(null));

        assertTrue(Utils.checkPassword("abc123"));
        // Six characters pass while five and seventeen fail, which bounds the accepted length on
        // both sides.
        assertFalse(Utils.checkPassword("abc12"));
        assertFalse(Utils.checkPassword("abcdefghij1234567"));
        assertFalse(Utils.checkPassword(null));

        assertTrue(Utils.isEmail("user.name@mail.example.com"));
        assertFalse(Utils.isEmail("user@"));
        assertFalse(Utils.isEmail(null));
    }

    @Test
    public void bookingUrlIsReadBackByReserve() throws Exception {
        GlobalSetting.remindUrl = "http://127.0.0.1/remind.msp?type=1";
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", "n7");
        bundle.putString("contId", "c9");
        bundle.putString("sysDate", "20240501");
        bundle.putString("startTime", "20:30");
        Reserve res = new Reserve();
        // The booking URL goes through fomartRequestUrl before it is stored, since getValue reads
        // parameters from that formatted form.
        res.liveParamUrl = Utils.fomartRequestUrl(Utils.makeBookingUrl(bundle));

        ContentValues row = Reserve.reserveToContentValues(res);

        // sysDate 20240501 and startTime 20:30 are combined into one startTime, 2024-05-01 20:30.
        assertEquals("2024-05-01 20:30", Utils.getValue(res.liveParamUrl, "startTime"));
        assertEquals("n7", row.getAsString(Reserve.NODEID));
        assertEquals("c9", row.getAsString(Reserve.CONTENTID));
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-01");
        // TODAY must hold midnight of the booking day in the default time zone, as epoch
        // milliseconds, matching the parse above.
        assertEquals(day.getTime(), (long) row.getAsLong(Reserve.TODAY));
    }

    @Test
    public void scheduleTimesOnTheGivenDay() throws Exception {
        Date day = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 08:15");

        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 20:30"),
                Utils.changeCurrentDate(day, "20:30"));
        // A time that is not HH:mm, such as 0, gives null; the next line adds 45 minutes to 20:30,
        // giving 21:15.
        assertNull(Utils.changeCurrentDate(day, "0"));
        assertEquals("21:15", Utils.getEndTime("20:30", "45"));
    }
}
