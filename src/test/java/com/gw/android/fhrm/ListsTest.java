/*
 * Robolectric tests for the list widgets: SimpleRecyclerView filled from local JSON or from the
 * test server's record/list call, DataBindHelper's tag-driven binding, and RefreshListFragment
 * hosted as a child fragment. Each test gets a bare activity from act, adds a view built by view,
 * and forces a fixed layout with lay so that row finds laid-out holders. Server data is set up by
 * posting straight to TestServer with OkHttp. Anything asynchronous is waited for with await,
 * which keeps draining the main looper.
 */
package com.gw.android.fhrm;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import com.alibaba.fastjson.*;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.gw.android.fhrm.app.Main.Fragment.RefreshListFragment;
import com.gw.android.fhrm.app.Main.UI.CommWebViewActivity;
import com.gw.android.fhrm.utils.*;
import com.gw.android.fhrm.views.simpleRecyclerView.*;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Static and shared by every test in the class; bindRules clears it before binding because it
     * compares the whole list, in call order, through toString.
     */
    static List<String> log = new ArrayList<>();

    /**
     * Each override logs its method's suffix and value instead of setting the view, so bindRules
     * can see which handler a tag reached; the text handler gets an array of values.
     */
    public static class Rec extends BaseShowValueImpl {
        public Rec(Context c) { super(c); }
        public void textviewOpr_text(TextView t, String[] v, JSONObject o) { log.add("text" + Arrays.asList(v)); }
        public void textviewOpr_color(TextView t, String v, JSONObject o) { log.add("color" + v); }
        public void imageviewOpr_url(ImageView i, String v, JSONObject o) { log.add("url" + v); }
        public void imageviewOpr_url2(ImageView i, String v, JSONObject o) { log.add("url2" + v); }
        public void imageviewOpr_head(ImageView i, String v, JSONObject o) { log.add("head" + v); }
        public void imageviewOpr_head2(ImageView i, String v, JSONObject o) { log.add("head2" + v); }
    }

    /**
     * Gives RefreshListFragment a parent fragment: a full-width, 100 px high FrameLayout with id
     * 7, into which the child is added with a plain commit that runs only once the main looper is
     * idled.
     */
    public static class Host extends Fragment {
        @Override
        public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
            FrameLayout f = new FrameLayout(getContext());
            f.setId(7);
            f.setLayoutParams(new ViewGroup.LayoutParams(-1, 100));
            getChildFragmentManager().beginTransaction().add(7, new RefreshListFragment()).commit();
            return f;
        }
    }

    /** rows bound by tag (text, decimal colour, image path and full URL) in the layout's span of 2. */
    @Test
    public void tagBoundList() throws Exception {
        // An image must exist on the server: a 4 by 4 PNG is uploaded, and its relativeUrl is used
        // as is for avatar and prefixed with BASE_API_APP for image, covering the path form and
        // the full-URL form.
        Activity a = act();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String rel = post(UrlConfig.UPLOAD_FILE, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", RequestBody.create(null, png.toByteArray())).build(), "").getString("relativeUrl");
        SimpleRecyclerView v = view(a, "@layout/item_card", true);
        v.show();
        v.setDataSource(JSON.parseArray("[{title:'r1',color:0},{title:'r2',color:-16776961,avatar:'"
                + rel + "',image:'" + UrlConfig.BASE_API_APP + rel + "'}]"));
        // Without a measured and laid-out size the RecyclerView creates no view holders, and row
        // would find none.
        lay(v);
        View r = row(v, 1);
        TextView d = r.findViewById(R.id.card_title);
        assertEquals("r2", d.getText().toString());
        assertEquals(-16776961, d.getCurrentTextColor());
        // A left edge above zero shows the second row sits in the second column of the two-span
        // grid.
        assertTrue(r.getLeft() > 0);
        ImageView h = r.findViewById(R.id.card_head), i = r.findViewById(R.id.card_image);
        // Both images load asynchronously, so the test polls until each ImageView has a drawable.
        await(() -> h.getDrawable() != null && i.getDrawable() != null);
    }

    /** Tag parsing: dotted keys, path vs full URL for url and head, unknown attributes taken as the last entry. */
    @Test
    public void bindRules() {
        Activity a = act();
        log.clear();
        // LinkedHashMap keeps the keys in tag order, which the expected log order follows.
        Map<Integer, View> m = new LinkedHashMap<>();
        String[] tags = {"Ttext,a.b", "Iurl,p", "Ihead,f", "Izzz,p", "Tzzz,c"};
        for (int k = 0; k < tags.length; k++) {
            // The first character only picks the view type, T for TextView and anything else
            // ImageView; the tag is the rest.
            View x = tags[k].charAt(0) == 'T' ? new TextView(a) : new ImageView(a);
            x.setTag(tags[k].substring(1));
            m.put(k, x);
        }
        DataBindHelper b = DataBindHelper.getInstance();
        b.setShowValueImpl(new Rec(a));
        b.bind(m, JSON.parseObject("{a:'A',b:'B',p:'i/x.png',f:'http://h/y.png',c:'-65536'}"));
        // Trace: text with a.b logs both A and B; url with path p logs url; head with full URL f
        // logs head2; unknown zzz on an ImageView lands on head with the path, and on a TextView
        // on color with c.
        assertEquals("[text[A, B], urli/x.png, head2http://h/y.png, headi/x.png, color-65536]", log.toString());
    }

    /** the server's record list fills the view; without a span attribute it is a one-column list. */
    @Test
    public void netList() throws Exception {
        Activity a = act();
        // The upload reply's msg carries the new record's id, which the list row must show as its
        // name.
        JSONObject u = TestServer.signIn(a, "lists-net");
        String id = post(UrlConfig.UPLOAD_RECORD_CURRENT, RequestBody.create(MediaType.parse("application/json"),
                "{\"duration\":95}"), u.getString("token")).getString("msg");
        SimpleRecyclerView v = view(a, "@layout/item_record", false);
        v.show();
        // The request goes out asynchronously; await waits until the adapter holds the one
        // uploaded record.
        v.setNetDataSource(a, "record/list", new EGRequestParams());
        await(() -> count(v) == 1);
        lay(v);
        assertEquals(id, text(row(v, 0), R.id.record_name));
        assertEquals("95", text(row(v, 0), R.id.record_duration));
        assertFalse(v.getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
    }

    /** An OnNetDataHandler takes the list instead of the view; a non-200 reply shows its msg and fills nothing. */
    @Test
    public void netRules() throws Exception {
        Activity a = act();
        TestServer.signIn(a, "lists-rules");
        SimpleRecyclerView v = view(a, "@layout/item_record", false);
        v.show();
        // A one-element array lets the lambda keep the raw reply text it is handed.
        String[] got = {null};
        v.setOnNetDataHandler(r -> got[0] = r);
        v.setNetDataSource(a, "record/list", new EGRequestParams());
        await(() -> got[0] != null);
        // This user has uploaded nothing, so the handler is given an empty JSON array as text.
        assertEquals("[]", got[0]);
        // A token the server rejects; clearing the handler lets the view handle the reply itself,
        // which must toast the server's msg and leave the adapter empty.
        PreferencesUtil.getInstatnce(a).saveUser("{\"token\":\"bad\"}");
        v.setOnNetDataHandler(null);
        v.setNetDataSource(a, "record/list", new EGRequestParams());
        await(() -> "token invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(v));
    }

    /** as a child fragment, a refresh shows five rows after 3 s; loading more ends after 3 s. */
    @Test
    public void refreshList() {
        AppCompatActivity a = act();
        // commitNow attaches Host at once, but its child fragment's transaction is queued, so the
        // looper is idled before the list is looked up.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Host()).commitNow();
        shadowOf(getMainLooper()).idle();
        AsukaPullRecyclerView p = a.findViewById(R.id.recyclerView);
        assertTrue(p.isRefreshing());
        // idleFor advances the looper clock by 3 s, running work posted with that delay, which
        // ends the refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(p.isRefreshing());
        RecyclerView r = p.getRecyclerView();
        assertEquals(5, r.getAdapter().getItemCount());
        assertEquals("这是可带刷新的列表", ((TextView) r.getChildAt(0)).getText().toString());
        // Scrolling past the five rows starts loading more, which the test expects isRefreshing to
        // report as well.
        r.scrollBy(0, 1000);
        assertTrue(p.isRefreshing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(p.isRefreshing());
    }

    /**
     * Serves only as a host activity; setup drives it through create, start and resume so views
     * can be added.
     */
    private static CommWebViewActivity act() {
        return Robolectric.buildActivity(CommWebViewActivity.class).setup().get();
    }

    /**
     * The attribute set stands in for XML: itemLayout names the row layout, and span 2 is added
     * only when asked for.
     */
    private static SimpleRecyclerView view(Activity a, String layout, boolean span) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemLayout, layout);
        if (span) b.addAttribute(R.attr.span, "2");
        SimpleRecyclerView v = new SimpleRecyclerView(a, b.build());
        a.addContentView(v, new ViewGroup.LayoutParams(-1, -1));
        return v;
    }

    private static void lay(View v) {
        v.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /**
     * Throws NullPointerException when that position has no holder, for example before lay.
     */
    private static View row(SimpleRecyclerView v, int i) {
        return v.getRecyclerView().findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    private static int count(SimpleRecyclerView v) {
        return v.getRecyclerView().getAdapter().getItemCount();
    }

    /**
     * TestServer.get is called before sending; the token may be empty, as in tagBoundList's
     * upload, and the reply body is parsed as one JSON object.
     */
    private static JSONObject post(String url, RequestBody b, String token) throws Exception {
        TestServer.get();
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Authorization", "Bearer " + token).post(b).build()).execute().body().string());
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so replies
     * posted from network threads are delivered; the final assertion fails the test on timeout.
     */
    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }
}
