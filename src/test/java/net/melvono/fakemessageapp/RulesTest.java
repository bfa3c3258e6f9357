/*
 * Checks that TimeFormat pads hours and minutes to two digits and turns a one-based month number
 * into its short name, then that a FakeMessageBundle given one Date reports each of its parts and
 * both formatted strings.
 */
package net.melvono.fakemessageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.melvono.fakemessageapp.utilities.TimeFormat;

/** TimeFormat and FakeMessageBundle's split of a date into the fields that the rows show (en-US). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timeFormatPadsToTwoDigitsAndNamesTheMonth() {
        assertEquals("09:05", TimeFormat.getCustomFormatTime(9, 5));
        assertEquals("14:30", TimeFormat.getCustomFormatTime(14, 30));
        // getCustomFormatDate takes a one-based month, so 3 gives "Mar" and 12 gives "Dec".
        assertEquals("09 Mar 2016", TimeFormat.getCustomFormatDate(2016, 3, 9));
        assertEquals("25 Dec 2016", TimeFormat.getCustomFormatDate(2016, 12, 25));
    }

    @Test
    public void bundleSplitsItsDateWithAZeroBasedMonth() {
        FakeMessageBundle bundle = new FakeMessageBundle();
        // Before setData the bundle holds no date, so its formatted date is null.
        assertNull(bundle.getDataFormatted());
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based: Calendar.MARCH is 2, and the bundle's getMonth is
        // expected to give back that same 2.
        calendar.set(2016, Calendar.MARCH, 9, 14, 5, 42);
        Date date = calendar.getTime();
        bundle.setData(date);

        assertEquals(2016, bundle.getYear());
        assertEquals(Calendar.MARCH, bundle.getMonth());
        assertEquals(9, bundle.getDay());
        assertEquals(14, bundle.getHour());
        assertEquals(5, bundle.getMinute());
        assertEquals("09 Mar 2016", bundle.getDataFormatted());
        assertEquals("14:05", bundle.getTimeFormatted());
        // The seconds (42) survive in getDataCustom but are dropped from the "14:05" time string.
        assertEquals(date, bundle.getDataCustom());
    }
}
