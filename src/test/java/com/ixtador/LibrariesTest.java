/*
 * Tests the jobs of the bundled libraries: the disk cache's age-based purge, the survey model's
 * checks, the flip and resize animations, the wrapping layout, the pinned-header list, the
 * calendar's month and week modes, and how requests are built from bodies picked by method and
 * content type. View tests go through show(), which hosts a view in a visible activity, and
 * idle(), which moves the paused main looper's clock so layout, animations and posted tasks run at
 * set points. Tests that fix the Joda clock restore system time in a finally block, because that
 * clock is static and would leak into later tests.
 */
package com.ixtador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtador.sagenetworking.request.HttpMethod.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.ixtador.calendarview.CalendarView;
import com.ixtador.calendarview.adapter.CalendarPagerAdapter;
import com.ixtador.calendarview.adapter.InfinitePagerAdapter;
import com.ixtador.calendarview.ui.CalendarLayout;
import com.ixtador.customerapp.survey.datamodel.*;
import com.ixtador.customerapp.survey.exception.*;
import com.ixtador.disklrucache.DiskLruCache;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;
import com.ixtador.sageeffects.flipanimation.FlipFactory;
import com.ixtador.sageeffects.viewscaleanimation.ViewScaleAnimation;
import com.ixtador.wrappinglayout.WrappingLayout;
import com.ixtador.sagenetworking.request.*;
import com.ixtador.sagenetworking.request.body.*;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

/** Jobs of the bundled libraries that the app's screens don't already exercise. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    /**
     * Application context that all the tests use to build views, the cache and the file written
     * for the multipart upload.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Only a view inside a visible activity's window is measured and laid out, so the view is
     * wrapped in a FrameLayout at the given size, which may be WRAP_CONTENT as the calendar tests
     * pass. idle(0) then runs the layout pass that was posted.
     */
    private void show(View v, int w, int h) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(a);
        root.addView(v, new FrameLayout.LayoutParams(w, h));
        a.setContentView(root);
        idle(0);
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task due by then. idle(0) runs
     * only what is already due; larger values let animations play to their end.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void diskCacheKeepsEntriesAndPurgesThemByAge() throws Exception {
        // The name "libtest" selects the on-disk store, and 60_000 is the maximum entry age in ms.
        // The second instance on the next line reads "1" back, so entries outlive the instance
        // that wrote them.
        DiskLruCache<String, String> cache = new DiskLruCache<>(ctx, "libtest", 60_000);
        cache.put("old", "1");
        cache.put("young", "2");
        assertEquals("1", new DiskLruCache<String, String>(ctx, "libtest", 60_000).get("old"));
        // After 700 ms "old" is older than the 500 ms limit used below. "young" is rewritten after
        // the sleep, so its age is near 0 when the 500 ms instance opens: "old" is purged and
        // "young" is kept with "3".
        Thread.sleep(700);
        cache.put("young", "3"); // a put restarts the entry's age
        DiskLruCache<String, String> aged = new DiskLruCache<>(ctx, "libtest", 500); // purges on open
        assertFalse(aged.containsKey("old"));
        assertEquals("3", aged.get("young"));
        // After a second 700 ms, "young" is also past 500 ms. get returns null and isEmpty is
        // true, so the expired entry is no longer counted.
        Thread.sleep(700);
        assertNull(aged.get("young"));
        assertTrue(aged.isEmpty());
    }

    @Test
    public void surveyHoldsQuestionsAndAnswersAndRefusesAnEmptyList() throws Exception {
        // The question constructor takes a LinkedList, so the immutable List.of result is copied
        // into one.
        LinkedList<SurveyQuestionOption> options = new LinkedList<>(List.of(new SurveyQuestionOption("Pizza")));
        SurveyQuestion pick = new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("select_one"), "Favourite?", options);
        // A multi_line style takes text answers, so null options are accepted here, while the
        // RATING case below fails on an empty list.
        SurveyQuestion text = new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("multi_line"), "Comments", null);
        Survey survey = new Survey(new LinkedList<>(List.of(pick, text)));
        SurveyQuestionAnswer second = new SurveyQuestionAnswer();
        survey.addSurveyQuestionAnswer(pick, new SurveyQuestionAnswer());
        survey.addSurveyQuestionAnswer(pick, second); // replaces the first answer
        // Questions are indexed by their order in the list given to the Survey, so index 1 is the
        // second one.
        assertSame(text, survey.getSurveyQuestion(1));
        assertEquals(1, survey.getSurveyQuestionAnswers().size());
        assertSame(second, survey.getSurveyQuestionAnswers().get(pick));
        assertThrows(SurveyQuestionsEmptyException.class, () -> new Survey(new LinkedList<>()));
        // a question needs text, and options unless its style takes text
        assertThrows(SurveyQuestionOptionsEmptyException.class,
                () -> new SurveyQuestion(SurveyQuestionStyle.RATING, "Rate it", new LinkedList<>()));
        // The style that the lookup returns for "slider" is refused with the style exception
        // before any options check.
        assertThrows(SurveyQuestionStyleNullPointerException.class,
                () -> new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("slider"), "Rate it", null));
        // Empty question text is refused even for a style that needs no options.
        assertThrows(SurveyQuestionEmptyException.class, () -> new SurveyQuestion(SurveyQuestionStyle.YES_NO, "", null));
        // An option needs non-empty text as well.
        assertThrows(SurveyQuestionOptionEmptyException.class, () -> new SurveyQuestionOption(""));
    }

    /**
     * The first getTransformation call on an animation with no start time sets its start to that
     * time, so calling at 1000 + 0 first makes later calls read ms after the start. Calls on one
     * animation must therefore come in rising ms order.
     */
    private static float scaleAt(Animation a, long ms) {
        Transformation t = new Transformation();
        // The returned flag and the alpha are ignored; only the matrix is read.
        a.getTransformation(1000 + ms, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[Matrix.MSCALE_Y]; // no rotation in legacy graphics: the scale alone
    }

    @Test
    public void flipFactoryTurnsOutThenInAndViewScaleAnimationResizes() {
        ViewFlipper flipper = new ViewFlipper(ctx); // Robolectric's ViewAnimator doesn't play them: run them here
        flipper.addView(new TextView(ctx));
        flipper.addView(new TextView(ctx));
        // Advances the flipper to its next child and installs the out and in animations. The
        // assertions below show the out half ending by 150 ms and the in half ending at 300, and a
        // scale of 0.8 at the turn.
        FlipFactory.flip(flipper, 0.8f, 301);
        assertEquals(1, flipper.getDisplayedChild());
        Animation out = flipper.getOutAnimation(), in = flipper.getInAnimation();
        // The flipper would initialize these itself when playing them; here each gets a 200x100
        // view in a 200x100 parent, so the pivot is known before sampling.
        out.initialize(200, 100, 200, 100);
        in.initialize(200, 100, 200, 100);
        // Worked trace: out goes from 1 at 0 ms to 0.8 at 150 ms and has then ended, while in
        // holds 0.8 until 150 ms and reaches 1 at 300 ms.
        assertEquals(1f, scaleAt(out, 0), 0.01f);
        assertEquals(0.8f, scaleAt(in, 0), 0.01f); // waits shrunk and edge-on for the first half
        assertEquals(0.8f, scaleAt(out, 150), 0.01f);
        assertTrue(out.hasEnded());
        assertEquals(0.8f, scaleAt(in, 150), 0.01f);
        assertEquals(1f, scaleAt(in, 300), 0.01f);
        assertTrue(in.hasEnded());

        FrameLayout box = new FrameLayout(ctx);
        show(box, 100, 100);
        // Resizes box from the 100x100 it got in show() to 300x50 over the 200 ms set below.
        ViewScaleAnimation grow = new ViewScaleAnimation(box, 300, 50);
        int[] finished = {0};
        grow.setOnFinishedListener(() -> finished[0]++);
        grow.setDuration(200);
        box.startAnimation(grow);
        // 500 ms is well past the 200 ms duration, so the final size has been applied and the
        // finish listener has run. The count is only checked to be above zero.
        idle(500);
        assertEquals(300, box.getWidth());
        assertEquals(50, box.getHeight());
        assertTrue(finished[0] > 0);
    }

    @Test
    public void wrappingLayoutWrapsChildrenOntoLines() {
        WrappingLayout layout = new WrappingLayout(ctx);
        // With a 270 px exact width and 10 px padding on each side, 250 px is left for children on
        // a line.
        layout.setPadding(10, 10, 10, 10);
        View first = new View(ctx), gone = new View(ctx), tall = new View(ctx), last = new View(ctx);
        layout.addView(first, new WrappingLayout.LayoutParams(100, 40));
        layout.addView(gone, new WrappingLayout.LayoutParams(100, 20));
        layout.addView(tall, new WrappingLayout.LayoutParams(100, 60));
        layout.addView(last, layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "100px").addAttribute(android.R.attr.layout_height, "30px")
                .addAttribute(android.R.attr.layout_marginBottom, "20px")
                .addAttribute(android.R.attr.layout_gravity, "bottom").build()));
        // A GONE child takes no space, so "tall" comes right after "first".
        gone.setVisibility(View.GONE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY), 0); // 0: unspecified
        // Trace: first (40 high) at x 10 and tall (60 high) at x 110 fill 200 of the 250 px, so
        // last would end at 310, past 260, and wraps. Line one is 60 tall, and line two is 30 plus
        // a 20 px bottom margin, so 50.
        assertEquals(10 + 60 + 50 + 10, layout.getMeasuredHeight()); // two lines, each as tall as its tallest
        layout.layout(0, 0, 270, layout.getMeasuredHeight());
        // first and tall share the top padding line at y 10, and last starts a new line back at
        // the left padding, x 10.
        assertEquals("10,10 110,10 10,90", first.getLeft() + "," + first.getTop() + " " + tall.getLeft() + ","
                + tall.getTop() + " " + last.getLeft() + "," + last.getTop());
    }

    /** Two sections of three 40 px rows; keeps the header view it gave for the pinned copy. */
    static class Sections extends PinnedHeaderListAdapter {
        /**
         * Used to build the row and header TextViews the adapter hands out.
         */
        final Context ctx;
        /**
         * True only while the list's own getView is running, so headers made for list rows can be
         * told apart from the pinned copy.
         */
        boolean fromList;
        /**
         * The last header view asked for outside getView, which is the copy the list keeps pinned
         * at the top.
         */
        TextView pinned;
        /**
         * The canvas y translation at the moment the parentless header draws; NaN until it has
         * drawn.
         */
        float pinnedDy = Float.NaN;
        Sections(Context c) { ctx = c; }
        @Override public View getView(int p, View c, ViewGroup g) {
            fromList = true;
            // The finally clears the flag even if the base class throws, so a later call for the
            // pinned copy is not mistaken for a list row.
            try { return super.getView(p, c, g); } finally { fromList = false; }
        }
        /**
         * Two sections of three items each give list positions 0 to 3 for S0 (header, then items)
         * and 4 to 7 for S1.
         */
        public int getHeaderCount() { return 2; }
        public int getHeaderItemCount(int h) { return 3; }
        public Object getHeader(int h) { return h; }
        public long getHeaderId(int h) { return h; }
        public Object getHeaderItem(int h, int i) { return i; }
        public long getHeaderItemId(int h, int i) { return i; }
        /**
         * A recycled view is reused as given; a new one overrides draw to record the translation
         * when it has no parent, that is, when it is drawn as the pinned copy.
         */
        public View getHeaderView(int h, View c, ViewGroup g) {
            TextView v = row(c != null ? c : new TextView(ctx) {
                @Override public void draw(Canvas canvas) { // the pinned copy has no parent
                    // The cast holds only when drawing on a Recorder, which is what the test
                    // passes to list.draw.
                    if (getParent() == null) pinnedDy = ((Recorder) canvas).dy;
                    super.draw(canvas);
                }
            }, "S" + h);
            // Only headers asked for outside getView are kept, so pinned always holds the header
            // most recently made for pinning.
            if (!fromList) pinned = v;
            return v;
        }
        public View getItemView(int h, int i, View c, ViewGroup g) {
            return row(c != null ? c : new TextView(ctx), "S" + h + "." + i);
        }
        /**
         * Sets full width (-1 is MATCH_PARENT) and a 40 px height, which the scroll offsets in the
         * test depend on, and the row's text.
         */
        private static TextView row(View v, String text) {
            v.setLayoutParams(new ViewGroup.LayoutParams(-1, 40));
            ((TextView) v).setText(text);
            return (TextView) v;
        }
    }

    /**
     * Its 200x120 bitmap matches the list's size in the test, and the translate override keeps the
     * last y offset applied.
     */
    static class Recorder extends Canvas {
        float dy;
        Recorder() { super(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)); }
        @Override public void translate(float x, float y) { dy = y; super.translate(x, y); }
    }

    @Test
    public void pinnedHeaderListViewKeepsTheSectionHeaderPinned() {
        PinnedHeaderListView list = new PinnedHeaderListView(ctx);
        Sections adapter = new Sections(ctx);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        show(list, 200, 120);
        // Position 3 is S0's last item, placed at -10, so it spans -10 to 30 and S1's header spans
        // 30 to 70.
        list.setSelectionFromTop(3, -10); // last rows of S0, S1's header 30 px down
        idle(0);
        assertEquals("S0", adapter.pinned.getText().toString());
        // Trace: the pinned S0 header is 40 px tall and must end where S1's header starts at 30,
        // so it draws at 30 - 40 = -10.
        list.draw(new Recorder());
        assertEquals(-10f, adapter.pinnedDy, 0f); // pushed up by the header coming in

        // Position 4 is S1's header at -5, partly above the top, so S1 becomes the pinned header.
        list.setSelectionFromTop(4, -5); // S1's own header scrolled past the top
        idle(0);
        assertEquals("S1", adapter.pinned.getText().toString());
        // The list's own header row at the top is hidden, so only the pinned copy of it shows.
        assertEquals(View.INVISIBLE, list.getChildAt(0).getVisibility());
    }

    /**
     * Joins the day labels of one row of a calendar page with single spaces.
     */
    private static String days(ViewGroup page, int row) {
        ViewGroup week = (ViewGroup) page.getChildAt(row);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < week.getChildCount(); i++) sb.append(((TextView) week.getChildAt(i)).getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void calendarViewChangesDateAndTogglesMonthAndWeek() {
        // Fixes Joda's "now" at 13 March 2024, so the opening month and the weeks shown are known.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 3, 13).toDateTimeAtStartOfDay().getMillis());
        try {
            CalendarView calendar = new CalendarView(ctx);
            List<LocalDate> dates = new ArrayList<>();
            calendar.setOnDateChangedListener(dates::add);
            show(calendar, 320, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The pager's adapter wraps the real adapter. Its pages 0, 1 and 2 are the period
            // before, the current one and the one after, so page 1 is March.
            CalendarPagerAdapter pages = (CalendarPagerAdapter) ((InfinitePagerAdapter) calendar.getAdapter()).getRealAdapter();
            CalendarLayout march = pages.getItem(1);
            assertEquals(7, march.getChildCount()); // weekday letters + six weeks
            // Row 0 holds the weekday letters. Weeks start on Sunday here: row 1 is 25 Feb to 2
            // Mar, row 2 is 3 to 9 and row 3 is 10 to 16.
            assertEquals("10 11 12 13 14 15 16", days(march, 3));
            ViewGroup week = (ViewGroup) march.getChildAt(3);
            // Child 5 of the row 10 to 16 is the 15th; the click reports that date to the listener
            // and retitles the calendar.
            week.getChildAt(5).performClick();
            assertEquals(new LocalDate(2024, 3, 15), dates.get(dates.size() - 1));
            assertEquals("March 15, 2024", calendar.getTitle());
            // The selected day gets a background and the 13th, the fixed today, gets none.
            assertNotNull(week.getChildAt(5).getBackground());
            assertNull(week.getChildAt(3).getBackground());

            int monthHeight = calendar.getHeight();
            // Collapses to week mode; the 1000 ms idle lets the collapse animation finish before
            // pages and height are checked.
            calendar.toggleState();
            idle(1000);
            // Each of the three pages now holds one week: the week before, the week with the
            // selected 15th, and the week after.
            assertEquals("3 4 5 6 7 8 9|10 11 12 13 14 15 16|17 18 19 20 21 22 23", weeks(pages));
            assertTrue(calendar.getHeight() < monthHeight);
            // Moving to page 2 shifts every page on by 7 days, since the pages are rebuilt around
            // the new middle week.
            calendar.setCurrentItem(2); // one page on: a week later
            idle(100);
            assertEquals("10 11 12 13 14 15 16|17 18 19 20 21 22 23|24 25 26 27 28 29 30", weeks(pages));

            calendar.toggleState();
            idle(1000);
            // Read again because the pages may have been rebuilt by the toggle back to month mode.
            march = pages.getItem(1);
            assertEquals(7, march.getChildCount());
            for (int r = 0; r < 7; r++) assertEquals(View.VISIBLE, march.getChildAt(r).getVisibility());
            // Month mode shows all seven rows again and returns the calendar to its first height.
            assertEquals(monthHeight, calendar.getHeight());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void theWeekViewStepsFromDecembersLastRowIntoJanuary() {
        // 31 December 2026 falls in the row from Sunday 27 December to Saturday 2 January, a week
        // that spans the year's end.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2026, 12, 31).toDateTimeAtStartOfDay().getMillis());
        try {
            CalendarView calendar = new CalendarView(ctx);
            List<LocalDate> dates = new ArrayList<>();
            calendar.setOnDateChangedListener(dates::add);
            show(calendar, 320, ViewGroup.LayoutParams.WRAP_CONTENT);
            CalendarPagerAdapter pages = (CalendarPagerAdapter) ((InfinitePagerAdapter) calendar.getAdapter()).getRealAdapter();
            calendar.toggleState();
            idle(1000);
            // The week pages step across the month boundary without a gap: 20 to 26, the split
            // week, then 3 to 9 of January.
            assertEquals("20 21 22 23 24 25 26|27 28 29 30 31 1 2|3 4 5 6 7 8 9", weeks(pages));
            calendar.setCurrentItem(2);
            idle(100);
            assertEquals("27 28 29 30 31 1 2|3 4 5 6 7 8 9|10 11 12 13 14 15 16", weeks(pages));
            ((ViewGroup) pages.getItem(1).getChildAt(1)).getChildAt(5).performClick();
            assertEquals(new LocalDate(2027, 1, 8), dates.get(dates.size() - 1));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /**
     * Checks that each of the three pages holds one week and joins them with "|" in page order.
     */
    private static String weeks(CalendarPagerAdapter pages) {
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < 3; p++) {
            assertEquals(2, pages.getItem(p).getChildCount()); // weekday letters + one week
            sb.append(p > 0 ? "|" : "").append(days(pages.getItem(p), 1));
        }
        return sb.toString();
    }

    /**
     * Gson target for the server's {"calories":42} reply.
     */
    static class Dish { int calories; }

    @Test
    public void requestsAreBuiltFromTheBodyTheFactoryPicksByMethodAndContentType() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the OS choose a free port, read back for base once the server has started.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Records the method, the URI with any query string, and the raw body, so the encoding
            // each body type chose can be compared.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
            byte[] out = "{\"calories\":42}".getBytes();
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // Any path starting with /gone gets a 404; all others get 200 with the same JSON.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/gone") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // One set without Content-Type, one declaring JSON and one declaring a multipart form;
            // with the method, these decide which body BodyFactory builds.
            Headers none = new Headers(), json = new Headers(), multipart = new Headers();
            json.addHeader(Header.CONTENT_TYPE, "application/json; charset=utf-8");
            multipart.addHeader(Header.CONTENT_TYPE, "multipart/form-data");
            BodyFormData form = new BodyFormData();
            form.put("menuId", "11");
            LinkedList<String> path = new LinkedList<>(List.of("11", "3"));

            String u = base + "/items";
            // Expected results, in order: GET puts the form in the query string, a list becomes
            // path segments, POST without a content type sends url-encoded form data, a JSON
            // content type sends a JSON object, and DELETE follows the same rules as GET for paths
            // and as POST for JSON.
            assertEquals(42, new JsonResponse(call(u, GET, form, none)).getObjectFromBody(Dish.class).calories);
            call(u, GET, path, none);
            call(u, POST, form, none);
            call(u, POST, form, json);
            call(u, PUT, form, multipart); // PUT has no multipart body
            call(u, DELETE, path, none);
            call(u, DELETE, form, json);
            assertEquals(List.of("GET /items?menuId=11 ", "GET /items/11/3 ", "POST /items menuId=11",
                    "POST /items {\"menuId\":\"11\"}", "PUT /items menuId=11", "DELETE /items/11/3 ",
                    "DELETE /items {\"menuId\":\"11\"}"), seen);

            // Form values are percent-encoded; a multipart form carries each file's contents.
            BodyFormData name = new BodyFormData();
            name.put("name", "Mac & Cheese");
            call(u, GET, name, none);
            // Index 7 follows the seven calls above. Spaces become %20 rather than + and the
            // ampersand becomes %26, so it cannot end the value early.
            assertEquals("GET /items?name=Mac%20%26%20Cheese ", seen.get(7));
            File photo = new File(ctx.getCacheDir(), "photo.jpg");
            Files.write(photo.toPath(), "JPEG bytes".getBytes());
            MultipartFormData files = new MultipartFormData();
            files.put("image", photo);
            call(u, POST, files, multipart);
            // The part header carries the field name and the file's name, and the file's bytes sit
            // between the blank line that ends the headers and the closing CRLF.
            assertTrue(seen.get(8), seen.get(8).contains("name=\"image\"; filename=\"photo.jpg\"")
                    && seen.get(8).contains("\r\n\r\nJPEG bytes\r\n"));

            // With a null body, the 404 from the server comes back through JsonResponse with
            // status 500, and body mapping gives null instead of a Dish.
            JsonResponse failed = new JsonResponse(call(base + "/gone", GET, null, none));
            assertEquals(500, failed.getStatusCode());
            assertNull(failed.getObjectFromBody(Dish.class));
        } finally {
            server.stop(0);
        }
    }

    /**
     * BodyFactory picks the body type from the method, the body object and the headers. The
     * Request is built with an empty second Config value, URGENT priority and no callback, and
     * execute returns the okhttp3 response for the caller to read.
     */
    private static okhttp3.Response call(String url, HttpMethod method, Object body, Headers headers) {
        Body b = BodyFactory.getBody(method, body, headers);
        return new Request(new Config(url, "", headers), b, Priority.URGENT, null).execute();
    }
}
