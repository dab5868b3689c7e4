/*
 * Drives the profile page of the running app against a Parse server, checking both what the screen
 * shows and what the server then stores. Each test reaches the page through openProfile, works its
 * dialogs and popup menus through small helpers, and then polls with waitFor until the stored
 * profile, read back by stored(), shows the change. Because saves happen in the background, the
 * main looper is idled after each click so that pending dialogs and posts appear. The work and
 * education tests share one routine, history, since both dialogs use the same field ids.
 */
package com.evtaria.tribes.profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.MainActivity;
import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerEducationHistory;
import com.evtaria.tribes.model.JobSeekerLocation;
import com.evtaria.tribes.model.JobSeekerLocationSourceType;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.evtaria.tribes.model.JobSeekerWorkHistory;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The profile jobs, from the launcher's profile page against the Parse server. */
public class ProfileTest extends AppTest {
    /**
     * The activity under test. openProfile starts it only when this is still null, and the
     * rotation test replaces it with the recreated activity.
     */
    private MainActivity app;

    @Test
    public void showsProfile() throws Exception {
        openProfile();
        // On a fresh profile, the header views show their placeholder texts, and the email and
        // phone show "-".
        assertEquals(asList("Your name", "Your job title", "Your location", "Write a short tagline", "-", "-"), texts());
        JobSeekerProfile profile = stored();
        JobSeekerWorkHistory clerk = new JobSeekerWorkHistory().setRoleTitle("Clerk").setCompanyName("Bank")
                .setStartDate(date(2008)).setEndDate(date(2010));
        JobSeekerWorkHistory engineer = new JobSeekerWorkHistory().setRoleTitle("Engineer").setCompanyName("Acme")
                .setStartDate(date(2012));
        JobSeekerEducationHistory school = new JobSeekerEducationHistory().setDegreeTitle("A levels")
                .setInstitutionName("School").setStartDate(date(2003)).setEndDate(date(2005));
        JobSeekerEducationHistory phd = new JobSeekerEducationHistory().setDegreeTitle("PhD")
                .setInstitutionName("University").setStartDate(date(2011));
        // The location and the history entries are saved before the profile refers to them, so
        // each already exists on the server when the profile is saved.
        JobSeekerLocation leeds = profile.newChildJobSeekerLocationObject().setTextualLocation("Leeds");
        for (ParseObject entry : asList(leeds, clerk, engineer, school, phd)) {
            entry.save();
        }
        profile.getWorkHistory().add(clerk);
        profile.getWorkHistory().add(engineer);
        profile.getEducationHistory().add(school);
        profile.getEducationHistory().add(phd);
        profile.setFirstName("Ada").setLastName("Lovelace").setTitle("Engineer").setShortBio("Makes engines")
                .setEmailAddress("ada@example.com").setPhoneNumber("0113 496 0000")
                .setSkills(asList("java", "sales"))
                .setLocation(leeds)
                .setProfileImageFullRes(new ParseFile("photo.jpg", jpeg()));
        profile.save();

        // Reopening the page makes it load the profile just saved. The test then waits until both
        // lists hold two rows and the image has a drawable.
        openProfile();
        final ListView work = view(R.id.edit_profile_details_work_history);
        final ListView education = view(R.id.edit_profile_details_education_history);
        final ParseImageView image = view(R.id.edit_profile_image);
        waitFor("profile shown", () -> rows(work).size() == 2 && rows(education).size() == 2
                && image.getDrawable() != null);
        assertEquals(asList("Ada Lovelace", "Engineer", "Leeds", "Makes engines", "ada@example.com",
                "0113 496 0000"), texts());
        // Current entries come first: the engineer role with no end date is listed above the clerk
        // role that ended in 2010, and the same holds for the two education entries.
        assertEquals(asList("Engineer, Acme, Jan 2012 - now", "Clerk, Bank, Jan 2008 - Jan 2010"), rows(work));
        assertEquals(asList("PhD, University, Jan 2011 - now", "A levels, School, Jan 2003 - Jan 2005"),
                rows(education));
        assertEquals(asList("java", "sales"), chips());
        // The image view is tagged with the URL of the resized copy the stored profile carries,
        // not with the full-res file that the test set.
        assertEquals(stored().getProfileImageResized().getUrl(), image.getTag());
    }

    @Test
    public void profilePhoto() throws Exception {
        openProfile();
        // The static photo file is set before the provider is registered, so openFile can serve it
        // for the content Uri that the picker result points at.
        Gallery.photo = File.createTempFile("photo", ".jpg");
        Files.write(Gallery.photo.toPath(), jpeg());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ParseImageView image = view(R.id.edit_profile_image);
        image.performClick();
        assertEquals(asList("Take photo", "Choose existing photo"), menu());
        choose("Choose existing photo");
        Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result points at the Gallery provider, and the app then starts a crop
        // request, read on the next line.
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        Intent crop = shadowOf(app).getNextStartedActivityForResult().intent;

        // The camera's file: Uri and the picker's content: Uri, each with the type a phone resolves for it.
        Intent cropped = null;
        // The crop screen must resolve and return a result both for a file Uri of the photo and
        // for the crop intent as the app sent it. Only the result of the last pass, the app's own
        // intent, is handed back to the app.
        for (Intent intent : asList(new Intent(crop.getAction(), Uri.fromFile(Gallery.photo)), new Intent(crop))) {
            intent.setDataAndType(intent.getData(), intent.resolveType(app));
            assertEquals(CropImageActivity.class.getName(),
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
            ((ViewGroup) activity.findViewById(R.id.com_evtaria_profile_cropper).getParent()).getChildAt(1)
                    .performClick();
            cropped = shadowOf(activity).getResultIntent();
        }
        shadowOf(app).receiveResult(crop, Activity.RESULT_OK, cropped);
        waitFor("resized photo shown", () -> image.getDrawable() != null);
        assertNotNull(stored().get("profileImageFullRes"));
        assertNotNull(stored().getProfileImageResized());
        // The 600 x 400 source photo ends up shown 300 pixels wide.
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The photo, declared after the placeholder, is drawn over it.
        assertTrue(image.getZ() >= view(R.id.edit_profile_placeholder).getZ());

        image.performClick();
        // Once a photo is set, the first menu entry is the removal option.
        assertEquals("Remove photo", menu().get(0));
        choose("Remove photo");
        // Removing the photo clears the full-res file on the server, its resized copy and the
        // drawable on screen.
        waitFor("photo removed", () -> stored().get("profileImageFullRes") == null);
        assertNull(stored().getProfileImageResized());
        assertNull(image.getDrawable());
    }

    @Test
    public void editsProfileDetails() throws Exception {
        openProfile();
        AlertDialog dialog = click(R.id.profile_edit_profile_details_button);
        EditText first = field(dialog, R.id.edit_profile_details_first_name);
        EditText last = field(dialog, R.id.edit_profile_details_last_name);
        EditText location = field(dialog, R.id.edit_profile_details_location);
        // Saving with empty names keeps the dialog open and sets an error on each name field. The
        // empty location field gets no error, so the location is optional.
        save(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Please enter your first name.", first.getError());
        assertEquals("Please enter your last name.", last.getError());

        first.setText("Ada");
        last.setText("Lovelace");
        location.setText("Leeds");
        save(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("Ada Lovelace", text(R.id.edit_profile_full_name_text_view));
        assertEquals("Leeds", text(R.id.edit_profile_location_text_view));
        waitFor("location saved", () -> stored().getLocation() != null);
        JobSeekerLocation saved = stored().getLocation();
        assertEquals("Leeds", saved.getTextualLocation());
        // A location typed by the user is stored with the user-supplied source type and marked as
        // needing processing.
        assertTrue(saved.getRequiresProcessing());
        assertEquals(JobSeekerLocationSourceType.UserSupplied, saved.getSourceType());

        dialog = click(R.id.profile_edit_profile_details_button);
        location = field(dialog, R.id.edit_profile_details_location);
        assertEquals("Leeds", location.getText().toString());
        // Clearing the location brings back the placeholder text. On the server the stored
        // location is marked hidden rather than removed, and the names saved earlier stay as they
        // were.
        location.setText("");
        save(dialog);
        assertEquals("Your location", text(R.id.edit_profile_location_text_view));
        waitFor("location hidden", () -> stored().getLocation().isHidden());
        assertEquals("Ada", stored().getFirstName());
    }

    @Test
    public void editsContactDetails() throws Exception {
        // The app is started first so that there is a current user whose profile stored() can find
        // before the test seeds a phone number.
        app = startApp();
        JobSeekerProfile profile = stored();
        profile.setPhoneNumber("0113 496 0000").save();
        openProfile();
        assertEquals("0113 496 0000", text(R.id.edit_profile_details_phone));
        AlertDialog dialog = click(R.id.profile_edit_profile_contact_details_button);
        EditText email = field(dialog, R.id.edit_profile_details_email);
        save(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Please enter your email address.", email.getError());

        email.setText("ada@example.com");
        // Clearing the phone field stores null on the server and shows "-" on screen.
        field(dialog, R.id.edit_profile_details_phone).setText("");
        save(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("ada@example.com", text(R.id.edit_profile_details_email));
        assertEquals("-", text(R.id.edit_profile_details_phone));
        waitFor("contact saved", () -> "ada@example.com".equals(stored().getEmailAddress()));
        assertNull(stored().getPhoneNumber());
    }

    @Test
    public void addsAndRemovesSkills() throws Exception {
        openProfile();
        // Adds four skills in turn. The empty entry and the second "java" leave no chip, so only
        // two chips remain.
        for (String skill : asList("java", "", "java", "sales")) {
            AlertDialog dialog = click(R.id.profile_edit_profile_skills_button);
            ((EditText) dialog.getCurrentFocus()).setText(skill);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(asList("java", "sales"), chips());
        waitFor("skills saved", () -> asList("java", "sales").equals(stored().getSkills()));

        ((ViewGroup) view(R.id.edit_profile_skills)).getChildAt(0).performClick();
        choose("Remove tag");
        assertEquals(asList("sales"), chips());
        waitFor("skill removed", () -> asList("sales").equals(stored().getSkills()));

        // A save the server refuses shows the failure message and takes the skill back.
        http("PUT", "http://127.0.0.1:1337/parse/classes/JobSeekerProfile/" + stored().getObjectId(),
                "{\"ACL\":{\"" + ParseUser.getCurrentUser().getObjectId() + "\":{\"read\":true}}}",
                "X-Parse-Application-Id", "tribes", "X-Parse-Master-Key", "tribes-master-key");
        AlertDialog dialog = click(R.id.profile_edit_profile_skills_button);
        ((EditText) dialog.getCurrentFocus()).setText("design");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("failure shown", () -> "Sorry - we couldn't update your profile. Please try again later."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(asList("sales"), chips());
    }

    /** The details dialog, rebuilt with its screen (after a rotation), still saves. */
    @Test
    public void detailsDialogRebuiltWithItsScreenSaves() throws Exception {
        startApp();
        // A separate activity controller is built so that the screen can be recreated the way a
        // rotation would recreate it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        app = screen.get();
        openProfile();
        click(R.id.profile_edit_profile_details_button);
        app = screen.recreate().get();
        waitFor("profile", () -> view(R.id.edit_profile_scrollview).getVisibility() == View.VISIBLE);
        // After recreation the dialog is found again through its fragment tag, which shows the
        // dialog survives along with its fragment.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) app.getSupportFragmentManager()
                .findFragmentByTag("edit_profile_details")).getDialog();
        field(dialog, R.id.edit_profile_details_first_name).setText("Ada");
        field(dialog, R.id.edit_profile_details_last_name).setText("Lovelace");
        save(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("Ada Lovelace", text(R.id.edit_profile_full_name_text_view));
        waitFor("names saved", () -> "Lovelace".equals(stored().getLastName()));
    }

    @Test
    public void workHistory() throws Exception {
        history(R.id.profile_edit_profile_work_history_button, R.id.edit_profile_details_work_history,
                "workHistory", "Please enter your job title.", "Please enter the company name.");
    }

    @Test
    public void educationHistory() throws Exception {
        history(R.id.profile_edit_profile_education_history_button, R.id.edit_profile_details_education_history,
                "educationHistory", "Please enter your qualification.", "Please enter the institution name.");
    }

    /** Adds, edits and deletes an entry of one history list through its dialog. */
    private void history(int addButton, int listId, final String relation, String titleError, String placeError)
            throws Exception {
        // One routine covers both lists, since each dialog uses the same field ids and differs
        // only in its error texts and in the relation it writes.
        openProfile();
        AlertDialog dialog = click(addButton);
        EditText title = field(dialog, R.id.edit_profile_work_history_title);
        EditText place = field(dialog, R.id.edit_profile_work_history_employer);
        EditText start = field(dialog, R.id.edit_profile_work_history_startdate);
        EditText end = field(dialog, R.id.edit_profile_work_history_enddate);
        CheckBox current = (CheckBox) dialog.findViewById(R.id.edit_profile_work_history_current);
        // A new entry starts as current, with the end date hidden. Unchecking current reveals the
        // end date, and the end date then becomes required.
        assertTrue(current.isChecked());
        assertEquals(View.GONE, end.getVisibility());
        current.setChecked(false);
        assertEquals(View.VISIBLE, end.getVisibility());
        save(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(asList(titleError, placeError, "Please choose the date you started.",
                "Please choose the date you finished."), asList(title.getError(), place.getError(),
                start.getError(), end.getError()));

        title.setText("Engineer");
        place.setText("Acme");
        // Months are zero-based, so month 2 is March and the field reads "March 2012". Month 5 of
        // 2014 shows in the row as "Jun 2014".
        pick(start, 2012, 2);
        pick(end, 2014, 5);
        assertEquals("March 2012", start.getText().toString());
        save(dialog);
        final ListView list = view(listId);
        waitFor("added", () -> rows(list).equals(asList("Engineer, Acme, Mar 2012 - Jun 2014")));
        // Counts the entries in the named relation on the stored profile, so the test confirms the
        // server holds exactly one entry.
        assertEquals(1, stored().getRelation(relation).getQuery().count());

        list.performItemClick(null, 0, 0);
        dialog = latestDialog();
        field(dialog, R.id.edit_profile_work_history_title).setText("Lead");
        ((CheckBox) dialog.findViewById(R.id.edit_profile_work_history_current)).setChecked(true);
        save(dialog);
        waitFor("edited", () -> rows(list).equals(asList("Lead, Acme, Mar 2012 - now")));

        list.performItemClick(null, 0, 0);
        // Presses the edit dialog's negative button, then the positive button of the dialog that
        // press opens. After that the row and the stored relation entry are both gone.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> rows(list).isEmpty());
        assertEquals(0, stored().getRelation(relation).getQuery().count());
    }

    /** Starts the app if needed and (re)opens the profile page, waiting for the profile. */
    private void openProfile() {
        if (app == null) {
            app = startApp();
        }
        // Moving to page 0 first and idling means the switch to page 2 always happens as a fresh
        // page change, even when the profile page was already showing. The page counts as open
        // once its scroll view is visible.
        ViewPager pager = view(R.id.main_pager);
        pager.setCurrentItem(0, false);
        idle();
        pager.setCurrentItem(2, false);
        waitFor("profile", () -> view(R.id.edit_profile_scrollview).getVisibility() == View.VISIBLE);
    }

    /** The user's profile as the server holds it. */
    private static JobSeekerProfile stored() throws ParseException {
        // Queries the server for the current user's profile, including its location object so that
        // getLocation returns the stored fields. getFirst expects the profile to exist.
        return ParseQuery.getQuery(JobSeekerProfile.class).whereEqualTo("user", ParseUser.getCurrentUser())
                .include("location").getFirst();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as a dialog waiting to be shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong target type only fails where the caller uses the
        // result.
        return (T) app.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    private AlertDialog click(int id) {
        // The click returns the newest dialog, so it only returns the right one when the click
        // itself opens a dialog.
        view(id).performClick();
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        // Idles first so that a dialog posted by the last action is already showing before the
        // newest one is fetched.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(AlertDialog dialog) {
        // Idles after the click so that the dialog's dismissal or its field errors are in place
        // before the caller checks them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the month/year picker of a date field and sets a month. */
    private static void pick(EditText field, int year, int month) {
        // Focusing a date field opens its picker. The day is fixed at 1, since only the month and
        // year are shown.
        field.requestFocus();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> chips() {
        // Reads the skill chips, which are the children of the skills group, in display order.
        ViewGroup chips = view(R.id.edit_profile_skills);
        List<String> skills = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            skills.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return skills;
    }

    private static List<String> menu() {
        // Lists the titles of the newest popup menu in order.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i).getTitle().toString());
        }
        return items;
    }

    private static void choose(String item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener with the item whose title matches. A missing title
        // gives index -1, and fetching that item fails.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(
                popup.getMenu().getItem(menu().indexOf(item)));
        idle();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The header texts and then the contact texts, in the order the tests compare them.
        for (int id : new int[] {R.id.edit_profile_full_name_text_view, R.id.edit_profile_job_title_text_view,
                R.id.edit_profile_location_text_view, R.id.edit_profile_short_tag_line_text_view,
                R.id.edit_profile_details_email, R.id.edit_profile_details_phone}) {
            texts.add(text(id));
        }
        return texts;
    }

    private static Date date(int year) {
        // 1 January of the given year, so every date in these tests reads "Jan".
        return new GregorianCalendar(year, 0, 1).getTime();
    }

    /** A 600 x 400 photo. */
    private static byte[] jpeg() {
        // A plain blue 600 x 400 bitmap compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone's gallery: serves the photo as image/jpeg. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the photo test before the provider is registered under the "gallery" authority.
         */
        static File photo;

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every Uri opens the same photo file, read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations are never used by these tests and return nothing.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Each row of a history list as "title, place, dates". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Lists nothing while the list has no adapter yet, so waitFor can poll before the data
        // arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds a fresh row for each position, with no view to reuse, and joins its title,
            // place and date texts.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.com_evtaria_profile_title)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.com_evtaria_profile_company)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.com_evtaria_profile_date)).getText());
        }
        return rows;
    }
}
