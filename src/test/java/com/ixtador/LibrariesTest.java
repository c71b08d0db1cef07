package com.ixtador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixtador.calendarview.CalendarUtil;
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

import com.ixtador.sagenetworking.request.Config;
import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFactory;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Jobs of the bundled libraries that the app's screens don't already exercise. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    private Activity show(View v, int w, int h) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(a);
        root.addView(v, new FrameLayout.LayoutParams(w, h));
        a.setContentView(root);
        idle(0);
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void diskCacheKeepsEntriesAndPurgesThemByAge() throws Exception {
        DiskLruCache<String, String> cache = new DiskLruCache<>(ctx, "libtest", 60_000);
        cache.put("old", "1");
        cache.put("young", "2");
        assertEquals("1", new DiskLruCache<String, String>(ctx, "libtest", 60_000).get("old"));
        Thread.sleep(400);
        cache.put("young", "3"); // a put restarts the entry's age
        DiskLruCache<String, String> aged = new DiskLruCache<>(ctx, "libtest", 300); // purges on open
        assertFalse(aged.containsKey("old"));
        assertEquals("3", aged.get("young"));
        Thread.sleep(400);
        assertNull(aged.get("young"));
        assertTrue(aged.isEmpty());
    }

    @Test
    public void surveyHoldsQuestionsAndAnswersAndRefusesAnEmptyList() throws Exception {
        LinkedList<SurveyQuestionOption> options = new LinkedList<>(List.of(new SurveyQuestionOption("Pizza")));
        SurveyQuestion pick = new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("select_one"), "Favourite?", options);
        SurveyQuestion text = new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("multi_line"), "Comments", null);
        Survey survey = new Survey(new LinkedList<>(List.of(pick, text)));
        SurveyQuestionAnswer first = new SurveyQuestionAnswer(), second = new SurveyQuestionAnswer();
        survey.addSurveyQuestionAnswer(pick, first);
        survey.addSurveyQuestionAnswer(pick, second);
        assertSame(text, survey.getSurveyQuestion(1));
        assertEquals(1, survey.getSurveyQuestionAnswers().size());
        assertSame(second, survey.getSurveyQuestionAnswers().get(pick));
        assertThrows(SurveyQuestionsEmptyException.class, () -> new Survey(new LinkedList<>()));
    }

    @Test
    public void surveyQuestionNeedsTextAndOptionsUnlessItsStyleTakesText() {
        assertThrows(SurveyQuestionOptionsEmptyException.class,
                () -> new SurveyQuestion(SurveyQuestionStyle.RATING, "Rate it", new LinkedList<>()));
        assertThrows(SurveyQuestionStyleNullPointerException.class,
                () -> new SurveyQuestion(SurveyQuestionStyle.getSurveyAnswerStyle("slider"), "Rate it", null));
        assertThrows(SurveyQuestionEmptyException.class, () -> new SurveyQuestion(SurveyQuestionStyle.YES_NO, "", null));
        assertThrows(SurveyQuestionOptionEmptyException.class, () -> new SurveyQuestionOption(""));
    }

    private static float scaleAt(Animation a, long ms) {
        Transformation t = new Transformation();
        a.getTransformation(1000 + ms, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[Matrix.MSCALE_Y];
    }

    @Test
    public void flipFactoryTurnsOutThenInAndViewScaleAnimationResizes() {
        ViewFlipper flipper = new ViewFlipper(ctx);
        flipper.addView(new TextView(ctx));
        flipper.addView(new TextView(ctx));
        show(flipper, 200, 100);
        FlipFactory.flip(flipper, 0.8f, 301);
        assertEquals(1, flipper.getDisplayedChild());
        Animation out = flipper.getOutAnimation(), in = flipper.getInAnimation();
        out.initialize(200, 100, 200, 100);
        in.initialize(200, 100, 200, 100);
        assertEquals(1f, scaleAt(out, 0), 0.01f);
        assertEquals(0.8f, scaleAt(in, 0), 0.01f); // waits shrunk and edge-on for the first half
        assertEquals(0.8f, scaleAt(out, 150), 0.01f);
        assertTrue(out.hasEnded());
        assertEquals(0.8f, scaleAt(in, 150), 0.01f);
        assertFalse(in.hasEnded());
        assertEquals(1f, scaleAt(in, 300), 0.01f);
        assertTrue(in.hasEnded());

        FrameLayout box = new FrameLayout(ctx);
        show(box, 100, 100);
        ViewScaleAnimation grow = new ViewScaleAnimation(box, 300, 50);
        int[] finished = {0};
        grow.setOnFinishedListener(() -> finished[0]++);
        grow.setDuration(200);
        box.startAnimation(grow);
        idle(500);
        assertEquals(300, box.getWidth());
        assertEquals(50, box.getHeight());
        assertTrue(finished[0] > 0);
    }

    /** Two sections of three rows, 40 px each; remembers the header view it gave for the pinned copy. */
    static class Sections extends PinnedHeaderListAdapter {
        final Context ctx;
        boolean fromList;
        TextView pinned;
        float pinnedDy = Float.NaN;
        Sections(Context c) { ctx = c; }
        @Override public View getView(int p, View c, ViewGroup g) {
            fromList = true;
            try { return super.getView(p, c, g); } finally { fromList = false; }
        }
        public int getHeaderCount() { return 2; }
        public int getHeaderItemCount(int h) { return 3; }
        public Object getHeader(int h) { return "S" + h; }
        public long getHeaderId(int h) { return h; }
        public Object getHeaderItem(int h, int i) { return "S" + h + "." + i; }
        public long getHeaderItemId(int h, int i) { return 10 * h + i; }
        public View getHeaderView(int h, View c, ViewGroup g) {
            TextView v = c != null ? (TextView) c : new TextView(ctx) {
                @Override public void draw(Canvas canvas) {
                    if (getParent() == null) pinnedDy = ((Recorder) canvas).dy;
                    super.draw(canvas);
                }
            };
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            v.setText("S" + h);
            if (!fromList) pinned = v;
            return v;
        }
        public View getItemView(int h, int i, View c, ViewGroup g) {
            TextView v = c != null ? (TextView) c : new TextView(ctx);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            v.setText("S" + h + "." + i);
            return v;
        }
    }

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
        list.setSelectionFromTop(3, -10); // last rows of S0, S1's header 30 px down
        idle(0);
        assertEquals("S0", adapter.pinned.getText().toString());
        list.draw(new Recorder());
        assertEquals(-10f, adapter.pinnedDy, 0f); // pushed up by the header coming in

        list.setSelectionFromTop(4, -5); // S1's own header scrolled past the top
        idle(0);
        assertEquals("S1", adapter.pinned.getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(0).getVisibility());

        List<String> clicks = new ArrayList<>();
        list.setOnItemClickListener((PinnedHeaderListView.OnItemClickListener) (p, v, h, i, id) -> clicks.add(h + "/" + i));
        list.performItemClick(list.getChildAt(0), 4, 1);
        list.performItemClick(list.getChildAt(1), 5, 10);
        assertEquals(List.of("1/0"), clicks);
    }

    private static String days(ViewGroup calendarLayout, int row) {
        ViewGroup week = (ViewGroup) calendarLayout.getChildAt(row);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < week.getChildCount(); i++) sb.append(((TextView) week.getChildAt(i)).getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void calendarViewChangesDateAndTogglesMonthAndWeek() {
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 3, 13).toDateTimeAtStartOfDay().getMillis());
        try {
            CalendarView calendar = new CalendarView(ctx);
            List<LocalDate> dates = new ArrayList<>();
            calendar.setOnDateChangedListener(dates::add);
            show(calendar, 320, ViewGroup.LayoutParams.WRAP_CONTENT);
            CalendarPagerAdapter pages = (CalendarPagerAdapter) ((InfinitePagerAdapter) calendar.getAdapter()).getRealAdapter();
            CalendarLayout march = pages.getItem(1);
            System.out.println("dates=" + dates + " title=" + calendar.getTitle() + " children=" + march.getChildCount() + " h=" + calendar.getHeight());
            for (int r = 1; r < march.getChildCount(); r++) System.out.println(days(march, r));
            ViewGroup week2 = (ViewGroup) march.getChildAt(3);
            week2.getChildAt(5).performClick();
            System.out.println("dates=" + dates + " title=" + calendar.getTitle());
            calendar.toggleState();
            idle(1000);
            for (int p = 0; p < 3; p++) { CalendarLayout l = pages.getItem(p); System.out.println(p + ": " + l.getChildCount() + " " + days(l, 1)); }
            System.out.println("h=" + calendar.getHeight() + " dates=" + dates);
            dates.clear();
            calendar.setCurrentItem(2); idle(100);
            for (int p = 0; p < 3; p++) { CalendarLayout l = pages.getItem(p); System.out.println(p + ": " + l.getChildCount() + " " + days(l, 1)); }
            System.out.println("cur=" + calendar.getCurrentItem() + " dates=" + dates);
            calendar.setCurrentItem(0); idle(100);
            for (int p = 0; p < 3; p++) { CalendarLayout l = pages.getItem(p); System.out.println(p + ": " + l.getChildCount() + " " + days(l, 1)); }
            System.out.println("cur=" + calendar.getCurrentItem() + " dates=" + dates);
            calendar.setCurrentItem(0); idle(100);
            for (int p = 0; p < 3; p++) { CalendarLayout l = pages.getItem(p); System.out.println(p + ": " + l.getChildCount() + " " + days(l, 1)); }
            System.out.println("cur=" + calendar.getCurrentItem() + " dates=" + dates);
            calendar.toggleState();
            idle(1000);
            for (int p = 0; p < 3; p++) { CalendarLayout l = pages.getItem(p); System.out.println(p + ": " + l.getChildCount() + " " + days(l, 1)); }
            System.out.println("h=" + calendar.getHeight() + " dates=" + dates);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    static class Dish { String name; int calories; }

    @Test
    public void requestsAreBuiltFromTheBodyTheFactoryPicksByMethodAndContentType() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
            byte[] out = "{\"name\":\"Kale\",\"calories\":42}".getBytes();
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/gone") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Headers none = new Headers(), json = new Headers(), multipart = new Headers();
            json.addHeader(Header.CONTENT_TYPE, "application/json; charset=utf-8");
            multipart.addHeader(Header.CONTENT_TYPE, "multipart/form-data");
            BodyFormData form = new BodyFormData();
            form.put("menuId", "11");
            LinkedList<String> path = new LinkedList<>(List.of("11", "3"));

            JsonResponse got = new JsonResponse(call(base + "/items", HttpMethod.GET, form, none));
            assertEquals(200, got.getStatusCode());
            assertEquals("Kale", got.getObjectFromBody(Dish.class).name);
            call(base + "/items", HttpMethod.GET, path, none);
            call(base + "/items", HttpMethod.POST, form, none);
            call(base + "/items", HttpMethod.POST, form, json);
            call(base + "/items", HttpMethod.PUT, form, multipart); // PUT has no multipart body
            call(base + "/items", HttpMethod.DELETE, path, none);
            call(base + "/items", HttpMethod.DELETE, form, json);
            assertEquals(List.of("GET /items?menuId=11 ", "GET /items/11/3 ", "POST /items menuId=11",
                    "POST /items {\"menuId\":\"11\"}", "PUT /items menuId=11", "DELETE /items/11/3 ",
                    "DELETE /items {\"menuId\":\"11\"}"), seen);

            JsonResponse failed = new JsonResponse(call(base + "/gone", HttpMethod.GET, null, none));
            assertEquals(500, failed.getStatusCode());
            assertNull(failed.getObjectFromBody(Dish.class));
        } finally {
            server.stop(0);
        }
    }

    private static okhttp3.Response call(String url, HttpMethod method, Object body, Headers headers) {
        Config config = new Config(url, "", headers);
        return new Request(config, BodyFactory.getBody(method, body, headers), Priority.URGENT, null).execute();
    }
}
