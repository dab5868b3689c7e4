/*
 * Checks three job rules in isolation: team-size labels at the band edges, relative dates from
 * createdAt, and the scroll view's furthest percentage. Each test feeds a short series of inputs
 * and joins the results into one string, so a single assertion shows every value.
 */
package com.evtaria.tribes.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.common.PositionAwareScrollView;
import com.evtaria.tribes.model.JobListing;
import com.parse.ParseObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the job screens rest on: team-size bands, relative dates and the scroll percentage. */
public class JobRulesTest extends AppTest {

    @Test
    public void teamSizeBands() {
        JobListing listing = new JobListing();
        String bands = "";
        // Values sit on either side of the 20 and 100 edges: 19 is Smallish, 20 and 99 are Medium,
        // and 100 is Big.
        for (int size : new int[] {19, 20, 99, 100}) {
            listing.put(JobListing.TEAM_SIZE_KEY, size);
            bands += listing.getFriendlyTeamSize() + " ";
        }
        assertEquals("Smallish Medium Medium Big ", bands);
    }

    @Test
    public void relativeDate() throws Exception {
        String dates = "";
        for (int hours : new int[] {23, 25, 47, 49}) {
            // createdAt is written in UTC as date, T, time with milliseconds and a Z suffix, the
            // given number of hours before now.
            JSONObject json = new JSONObject().put("objectId", "x" + hours).put("createdAt",
                    String.format("%tFT%<tT.%<tLZ", ZonedDateTime.now(ZoneOffset.UTC).minusHours(hours)));
            // The static ParseObject.fromJSON is called through reflection to build a JobListing
            // that carries that createdAt.
            JobListing listing = ReflectionHelpers.callStaticMethod(ParseObject.class, "fromJSON",
                    ClassParameter.from(JSONObject.class, json), ClassParameter.from(String.class, "JobListing"),
                    ClassParameter.from(boolean.class, true));
            dates += listing.getFriendlyRelativeDate() + ", ";
        }
        // Only whole days count: 23 hours gives 0 days, 25 and 47 give 1 day (singular), and 49
        // gives 2 days.
        assertEquals("0 days ago, 1 day ago, 1 day ago, 2 days ago, ", dates);
    }

    /** The furthest share of the content seen, 0 to 100, never falling back (the details screen reports it). */
    @Test
    public void scrollPercentage() {
        PositionAwareScrollView scrollView = new PositionAwareScrollView(RuntimeEnvironment.getApplication(), null);
        View content = new View(RuntimeEnvironment.getApplication());
        scrollView.addView(content);
        // The viewport is 500 high and the content 2000, so the furthest scroll is 1500. A scroll
        // to 1000 shows down to 1500, which is 75 percent of the content.
        scrollView.layout(0, 0, 400, 500);
        content.layout(0, 0, 400, 2000);
        String seen = "";
        // Going back to 0 keeps 75. The 5000 scroll clamps to 1500, which shows the bottom and
        // gives 100.
        for (int y : new int[] {1000, 0, 5000}) {
            scrollView.scrollTo(0, y);
            seen += scrollView.getMaxScroll() + " ";
        }
        assertEquals("75.0 75.0 100.0 ", seen);
    }
}
