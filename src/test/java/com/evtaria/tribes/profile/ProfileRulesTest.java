/*
 * Checks the profile model rules that need no server. They cover when a profile's location counts
 * as shown, the text a work or education entry gives for its date range, and the order in which
 * the two history adapters list their entries. The adapter test feeds each adapter a query factory
 * built by rows, whose query answers at once with fixed objects, and reads the items back after
 * loadObjects.
 */
package com.evtaria.tribes.profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.model.JobSeekerEducationHistory;
import com.evtaria.tribes.model.JobSeekerLocation;
import com.evtaria.tribes.model.JobSeekerLocationSourceType;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.evtaria.tribes.model.JobSeekerWorkHistory;
import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/** The rules the profile page rests on: when the location shows, history date ranges and their order. */
public class ProfileRulesTest extends AppTest {

    @Test
    public void locationShowsOnlyWhenVisibleTextNotFromIntercom() {
        // Records shouldShowLocation after each change to one shared location. With no location it
        // is false. With a location but no text, or with an empty text, it is still false. With
        // the text "Leeds" it is true. Once hidden it is false. Once visible again but with one
        // source type it is false, and with another source type it is true.
        JobSeekerProfile profile = new JobSeekerProfile();
        JobSeekerLocation location = new JobSeekerLocation();
        List<Boolean> shown = new ArrayList<>();
        shown.add(profile.shouldShowLocation());
        profile.setLocation(location);
        shown.add(profile.shouldShowLocation());
        location.setTextualLocation("");
        shown.add(profile.shouldShowLocation());
        location.setTextualLocation("Leeds");
        shown.add(profile.shouldShowLocation());
        location.setHidden(true);
        shown.add(profile.shouldShowLocation());
        location.setHidden(false).setSourceType(JobSeekerLocationSourceType.Intercom);
        shown.add(profile.shouldShowLocation());
        location.setSourceType(JobSeekerLocationSourceType.LinkedIn);
        shown.add(profile.shouldShowLocation());
        assertEquals(asList(false, false, false, true, false, false, true), shown);
    }

    @Test
    public void historyDateRanges() {
        JobSeekerWorkHistory work = new JobSeekerWorkHistory();
        JobSeekerEducationHistory education = new JobSeekerEducationHistory();
        // With no start date set, both kinds of entry give an empty range.
        List<String> ranges = new ArrayList<>(asList(work.getFriendlyDateRange(), education.getFriendlyDateRange()));
        // The month is zero-based, so month 8 is September and the range reads "Sep 2012 - now"
        // while there is no end date.
        work.setStartDate(date(2012, 8));
        education.setStartDate(date(2012, 8));
        ranges.addAll(asList(work.getFriendlyDateRange(), education.getFriendlyDateRange()));
        // Month 5 is June, so once an end is set the range becomes "Sep 2012 - Jun 2016" for both
        // kinds of entry.
        work.setEndDate(date(2016, 5));
        education.setEndDate(date(2016, 5));
        ranges.addAll(asList(work.getFriendlyDateRange(), education.getFriendlyDateRange()));
        assertEquals(asList("", "", "Sep 2012 - now", "Sep 2012 - now", "Sep 2012 - Jun 2016", "Sep 2012 - Jun 2016"),
                ranges);
    }

    @Test
    public void historiesListCurrentFirstThenNewestEnd() {
        List<JobSeekerWorkHistory> work = new ArrayList<>();
        List<JobSeekerEducationHistory> education = new ArrayList<>();
        // Entries a to d get these end dates, and null means the entry is current. The expected
        // order b, d, c, a puts the two current entries first, then c (ending 2014) before a
        // (ending 2010).
        Date[] ends = {date(2010, 0), null, date(2014, 0), null};
        for (int i = 0; i < ends.length; i++) {
            work.add(new JobSeekerWorkHistory().setRoleTitle("abcd".substring(i, i + 1)));
            education.add(new JobSeekerEducationHistory().setDegreeTitle("abcd".substring(i, i + 1)));
            if (ends[i] != null) {
                work.get(i).setEndDate(ends[i]);
                education.get(i).setEndDate(ends[i]);
            }
        }
        // Each adapter gets a factory that serves the prepared entries, so loadObjects fills it
        // without any query reaching a server.
        WorkHistoryAdapter workAdapter = new WorkHistoryAdapter(null, rows(JobSeekerWorkHistory.class, work));
        EducationHistoryAdapter educationAdapter =
                new EducationHistoryAdapter(null, rows(JobSeekerEducationHistory.class, education));
        workAdapter.loadObjects();
        educationAdapter.loadObjects();
        List<String> order = new ArrayList<>();
        // Each string joins the work and education titles at one position, so both adapters must
        // produce the same order for the pairs to match.
        for (int i = 0; i < 4; i++) {
            order.add(((JobSeekerWorkHistory) workAdapter.getItem(i)).getRoleTitle()
                    + ((JobSeekerEducationHistory) educationAdapter.getItem(i)).getDegreeTitle());
        }
        assertEquals(asList("bb", "dd", "cc", "aa"), order);
    }

    /** A query factory whose queries find the given rows. */
    private static <T extends ParseObject> ParseQueryAdapter.QueryFactory<T> rows(final Class<T> type,
            final List<T> rows) {
        // The query's findInBackground is overridden to call the callback straight away with the
        // rows and no exception. A fresh copy of the list is passed each time, so changes made to
        // the delivered list do not reach the caller's list.
        return () -> new ParseQuery<T>(type) {
            @Override
            public void findInBackground(FindCallback<T> callback) {
                callback.done(new ArrayList<>(rows), null);
            }
        };
    }

    /**
     * The month is zero-based and the day is always the first, so date(2012, 8) is 1 September
     * 2012.
     */
    private static Date date(int year, int month) {
        return new GregorianCalendar(year, month, 1).getTime();
    }
}
